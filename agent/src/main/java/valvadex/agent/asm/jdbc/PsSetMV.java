/*
 * Records each bound value: at the start of a setter it passes the statement's SqlParameter, the
 * int index and the value to SqlParameter.put. SETTERS lists the setters and their descriptors,
 * which are looked up by name alone.
 */
package valvadex.agent.asm.jdbc;

import java.util.HashMap;
import java.util.Map;

import valvadex.agent.asm.IASM;
import valvadex.org.objectweb.asm.MethodVisitor;
import valvadex.org.objectweb.asm.Type;
import valvadex.org.objectweb.asm.commons.GeneratorAdapter;
import valvadex.org.objectweb.asm.commons.Method;

public class PsSetMV extends GeneratorAdapter {
	private static final Map<String, String> SETTERS = new HashMap<String, String>();
	static {
		String setters = "setString(ILjava/lang/String;)V setInt(II)V setLong(IJ)V setShort(IS)V setByte(IB)V setBoolean(IZ)V"
				+ " setFloat(IF)V setDouble(ID)V setObject(ILjava/lang/Object;)V setBigDecimal(ILjava/math/BigDecimal;)V"
				+ " setDate(ILjava/sql/Date;)V setTime(ILjava/sql/Time;)V setTimestamp(ILjava/sql/Timestamp;)V";
		// Each entry splits at its parenthesis; for example, setInt(II)V maps setInt to (II)V.
		for (String setter : setters.split(" "))
			SETTERS.put(setter.substring(0, setter.indexOf('(')), setter.substring(setter.indexOf('(')));
	}

	public static String getSetSignature(String owner, String name) {
		return SETTERS.get(name);
	}

	private String owner;

	public PsSetMV(int access, String name, String desc, MethodVisitor mv, String owner) {
		super(IASM.API, mv, access, name, desc);
		this.owner = owner;
	}

	public void visitCode() {
		super.visitCode();
		JdbcAsm.loadParam(mv, owner);
		loadArg(0);
		loadArg(1);
		// valueOf boxes a primitive, so the long of setLong becomes a Long, and it leaves an
		// object as it is; loadArg handles the two-slot long.
		valueOf(getArgumentTypes()[1]);
		invokeStatic(Type.getObjectType(JdbcAsm.SQL_PARAMETER), new Method("put", "(L" + JdbcAsm.SQL_PARAMETER + ";ILjava/lang/Object;)V"));
	}
}
