package valvadex.agent.asm;

import valvadex.agent.asm.util.AsmUtil;
import valvadex.agent.trace.MethodStat;
import valvadex.org.objectweb.asm.Label;
import valvadex.org.objectweb.asm.MethodVisitor;
import valvadex.org.objectweb.asm.Opcodes;
import valvadex.org.objectweb.asm.Type;
import valvadex.org.objectweb.asm.commons.LocalVariablesSorter;

/**
 * Wraps a method body so MethodStat.start runs on entry and MethodStat.end runs on every normal
 * return and on every thrown exception. Other hooks override pushStart to begin their own step.
 */
public class MStatMV extends LocalVariablesSorter implements Opcodes {
	//valvadex/agent/trace/MethodStat
	private static final String 	METHODSTAT = MethodStat.class.getName().replace('.', '/');
	private static final String     START_METHOD = "start";
	private static final String     START_SIGNATURE = "(I)Ljava/lang/Object;";
	
	private static final String     END_METHOD = "end";
	private static final String     END_SIGNATURE = "(Ljava/lang/Object;Ljava/lang/Throwable;)V";

	public MStatMV(int access, String desc, MethodVisitor mv, int name_index) {
		super(IASM.API, access, desc, mv);
		this.name_index=name_index;
	}
	
	private Label startFinally = new Label();
	private int  name_index;
	private int statIdx;

	public void visitCode() {
		// Delegated first, so a hook nested inside this one stores its local before this range starts.
		mv.visitCode();
		pushStart();
		
		// The start result is kept in a fresh local so each exit can pass it back to end.
		statIdx = newLocal(Type.getType(Object.class));
		mv.visitVarInsn(ASTORE, statIdx);
		mv.visitLabel(startFinally);
	}

	/** Leaves on the stack the object that MethodStat.end gets back at each exit. */
	protected void pushStart() {
		AsmUtil.PUSH( mv, name_index);
		mv.visitMethodInsn(INVOKESTATIC, METHODSTAT, START_METHOD, START_SIGNATURE,false);
	}

	
	public void visitInsn(int opcode) {

	
		// IRETURN through RETURN covers every return opcode; a null Throwable marks a normal exit.
		if (opcode >= IRETURN && opcode <= RETURN) {
			mv.visitVarInsn(ALOAD, statIdx);
			mv.visitInsn(ACONST_NULL);
			mv.visitMethodInsn(INVOKESTATIC, METHODSTAT, END_METHOD, END_SIGNATURE,false);
		}
		mv.visitInsn(opcode);
	}

	public void visitMaxs(int maxStack, int maxLocals) {
		Label endFinally = new Label();
		// Added from visitMaxs, so this catch-all lands after the method's own handlers in the
		// exception table, and those still get first chance. The range ends at the handler, so the
		// handler never catches itself.
		mv.visitTryCatchBlock(startFinally, endFinally, endFinally, null);
		mv.visitLabel(endFinally);
		// One copy of the exception goes to end and the other is rethrown unchanged.
		mv.visitInsn(DUP);
		int errIdx = newLocal(Type.getType(Throwable.class));
		mv.visitVarInsn(ASTORE, errIdx);
		mv.visitVarInsn(ALOAD, statIdx);
		mv.visitVarInsn(ALOAD, errIdx);
		mv.visitMethodInsn(INVOKESTATIC, METHODSTAT, END_METHOD, END_SIGNATURE,false);
		mv.visitInsn(ATHROW);

		mv.visitMaxs(maxStack + 8, maxLocals + 2);
	}
}
