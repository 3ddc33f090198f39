/*
 * Inserts, at the start of a method body, a static call to TraceMain.log that passes the method's
 * full name as a constant string.
 */
package valvadex.agent.asm;

import valvadex.agent.trace.TraceMain;
import valvadex.org.objectweb.asm.MethodVisitor;
import valvadex.org.objectweb.asm.Opcodes;
import valvadex.org.objectweb.asm.commons.LocalVariablesSorter;

class MethodLogMV extends LocalVariablesSorter implements Opcodes {
	//valvadex/agent/trace/TraceMain
	private static final String 	TRACEMAIN = TraceMain.class.getName().replace('.', '/');
	private static final String     START_METHOD = "log";
	private static final String     START_SIGNATURE = "(Ljava/lang/String;)V";
		
	public MethodLogMV(int access, String name, String desc, String fullname, MethodVisitor mv) {
		super(IASM.API, access, desc, mv);
		this.fullname = fullname;
	}
	
	private String fullname;
	
	/**
	 * The two instructions are emitted before visitCode is delegated, so they come ahead of
	 * anything a downstream visitor emits in its own visitCode. They push one value and consume
	 * it, so the stack is left as the body expects.
	 */
	public void visitCode() {
		mv.visitLdcInsn(fullname);
		mv.visitMethodInsn(INVOKESTATIC, TRACEMAIN, START_METHOD, START_SIGNATURE,false);
		mv.visitCode();
	}

}
