/*
 * For plain statements the start pushes the method's first argument, and null where a SqlParameter
 * would go.
 */
package valvadex.agent.asm.jdbc;

import valvadex.org.objectweb.asm.MethodVisitor;

public class StExecute extends PsExecute {
	public StExecute(int access, String desc, MethodVisitor mv, String owner, String name) {
		super(access, desc, mv, owner, name);
	}

	protected void pushSql() {
		mv.visitVarInsn(ALOAD, 1);
		mv.visitInsn(ACONST_NULL);
	}
}
