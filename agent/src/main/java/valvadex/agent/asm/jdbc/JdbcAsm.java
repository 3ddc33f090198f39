/*
 * Names shared by the JDBC hooks: the SqlParameter field woven into statements, and the internal
 * names of SqlParameter and TraceMain.
 */
package valvadex.agent.asm.jdbc;

import valvadex.agent.trace.SqlParameter;
import valvadex.agent.trace.TraceMain;
import valvadex.org.objectweb.asm.MethodVisitor;
import valvadex.org.objectweb.asm.Opcodes;
import valvadex.org.objectweb.asm.Type;

public class JdbcAsm implements Opcodes {
	public static final String PSTMT_PARAM_FIELD = "_valvadex_param_";
	static final String SQL_PARAMETER = Type.getInternalName(SqlParameter.class);
	static final String TRACEMAIN = Type.getInternalName(TraceMain.class);

	static void loadParam(MethodVisitor mv, String owner) {
		// The code reads this, so callers must be instance methods of a class that has the field.
		mv.visitVarInsn(ALOAD, 0);
		mv.visitFieldInsn(GETFIELD, owner, PSTMT_PARAM_FIELD, "L" + SQL_PARAMETER + ";");
	}
}
