/*
 * Constructor hook: before each return it sets the parameter field to a SqlParameter of the SQL
 * argument. When no argument has that type, sqlSlot stays -1 and nothing is added.
 */
package valvadex.agent.asm.jdbc;

import valvadex.agent.asm.IASM;
import valvadex.org.objectweb.asm.MethodVisitor;
import valvadex.org.objectweb.asm.Opcodes;
import valvadex.org.objectweb.asm.Type;

/** At each return of a constructor, stores a new SqlParameter of its sqlParamType argument, the SQL text. */
public class PsInitMV4Pre extends MethodVisitor implements Opcodes {
	private String owner;
	private int sqlSlot = -1;

	public PsInitMV4Pre(int access, String desc, MethodVisitor mv, String owner, String sqlParamType) {
		super(IASM.API, mv);
		this.owner = owner;
		int slot = 1;
		for (Type arg : Type.getArgumentTypes(desc)) {
			// Slot counting skips this in slot 0 and gives long and double two slots. For
			// (Connection, long, String) the String is at slot 4, and only the first match counts.
			if (sqlSlot < 0 && arg.getDescriptor().equals(sqlParamType))
				sqlSlot = slot;
			slot += arg.getSize();
		}
	}

	public void visitInsn(int opcode) {
		if (opcode == RETURN && sqlSlot > 0) {
			mv.visitVarInsn(ALOAD, 0);
			mv.visitTypeInsn(NEW, JdbcAsm.SQL_PARAMETER);
			mv.visitInsn(DUP);
			mv.visitVarInsn(ALOAD, sqlSlot);
			mv.visitMethodInsn(INVOKESPECIAL, JdbcAsm.SQL_PARAMETER, "<init>", "(Ljava/lang/Object;)V", false);
			mv.visitFieldInsn(PUTFIELD, owner, JdbcAsm.PSTMT_PARAM_FIELD, "L" + JdbcAsm.SQL_PARAMETER + ";");
		}
		mv.visitInsn(opcode);
	}
}
