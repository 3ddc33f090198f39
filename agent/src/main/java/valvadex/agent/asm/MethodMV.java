/*
 * Method hook whose start pushes the method's full name as a constant and calls
 * TraceMain.startMethod with it; the hash goes to MStatMV as its index.
 */
package valvadex.agent.asm;

import valvadex.agent.trace.TraceMain;
import valvadex.org.objectweb.asm.MethodVisitor;
import valvadex.org.objectweb.asm.Type;

class MethodMV extends MStatMV {
	private String fullname;

	public MethodMV(int access, String desc, MethodVisitor mv, String fullname, int fullname_hash) {
		super(access, desc, mv, fullname_hash);
		this.fullname = fullname;
	}

	protected void pushStart() {
		mv.visitLdcInsn(fullname);
		mv.visitMethodInsn(INVOKESTATIC, Type.getInternalName(TraceMain.class), "startMethod", "(Ljava/lang/String;)Ljava/lang/Object;", false);
	}
}
