/*
 * Start hook for executions: pushSql leaves an Object and a SqlParameter-typed value, and
 * TraceMain.startSql consumes both. StExecute overrides pushSql, and any override must leave the
 * same two values.
 */
package valvadex.agent.asm.jdbc;

import valvadex.agent.asm.MStatMV;
import valvadex.agent.boot.AgentBoot;
import valvadex.org.objectweb.asm.MethodVisitor;

/** The SQL of the recorded parameter where the field exists, else the statement's toString(). */
public class PsExecute extends MStatMV {
	private String owner;

	public PsExecute(int access, String desc, MethodVisitor mv, String owner, String name) {
		super(access, desc, mv, 0);
		this.owner = owner;
	}

	protected void pushStart() {
		pushSql();
		mv.visitMethodInsn(INVOKESTATIC, JdbcAsm.TRACEMAIN, "startSql", "(Ljava/lang/Object;L" + JdbcAsm.SQL_PARAMETER + ";)Ljava/lang/Object;", false);
	}

	protected void pushSql() {
		mv.visitVarInsn(ALOAD, 0);
		// Without premain there is no field, so null takes the place of the parameter.
		if (AgentBoot.pre_main)
			JdbcAsm.loadParam(mv, owner);
		else
			mv.visitInsn(ACONST_NULL);
	}
}
