/*
 * Hooks a statement method so that its first instructions hand this statement's SqlParameter to
 * SqlParameter.clear.
 */
package valvadex.agent.asm.jdbc;

import valvadex.agent.asm.IASM;
import valvadex.agent.boot.AgentBoot;
import valvadex.org.objectweb.asm.MethodVisitor;
import valvadex.org.objectweb.asm.Opcodes;

/** Clears the recorded values on entry, where the parameter field exists. */
public class PsClearParametersMV extends MethodVisitor implements Opcodes {
	private String owner;

	public PsClearParametersMV(int access, String desc, MethodVisitor mv, String owner) {
		super(IASM.API, mv);
		this.owner = owner;
	}

	public void visitCode() {
		mv.visitCode();
		// Only premain runs load the field, because a class retransformed after attach cannot gain
		// fields.
		if (AgentBoot.pre_main) {
			JdbcAsm.loadParam(mv, owner);
			mv.visitMethodInsn(INVOKESTATIC, JdbcAsm.SQL_PARAMETER, "clear", "(L" + JdbcAsm.SQL_PARAMETER + ";)V", false);
		}
	}
}
