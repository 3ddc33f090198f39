package valvadex.agent.asm;

import java.util.HashSet;

import valvadex.agent.ClassDesc;
import valvadex.agent.asm.util.HookingSetUtil;
import valvadex.agent.conf.ConfHook;
import valvadex.org.objectweb.asm.ClassVisitor;
import valvadex.util.Pair;
import valvadex.util.StringLinkedSet;

public class JDBCPreparedStatementASM extends IASM {
	/** Targets whose superclass is a target too: they inherit its parameter field. */
	public static StringLinkedSet noField = new StringLinkedSet();
	/** (owner, constructor descriptor) pairs that must not set the parameter. */
	public static HashSet<Pair<String, String>> ignoreInit = new HashSet<Pair<String, String>>();

	private static final String SQL_PARAM_TYPE = "Ljava/lang/String;";
	private StringLinkedSet target = new StringLinkedSet();

	public JDBCPreparedStatementASM() {
		String classes = "org.h2.jdbc.JdbcStatement,org.h2.jdbc.JdbcPreparedStatement,"
				+ "org.postgresql.jdbc.PgStatement,org.postgresql.jdbc.PgPreparedStatement,"
				+ "org.mariadb.jdbc.Statement,org.mariadb.jdbc.BasePreparedStatement,"
				+ "org.mariadb.jdbc.ClientPreparedStatement,org.mariadb.jdbc.ServerPreparedStatement,"
				+ ConfHook.hook_jdbc_pstmt_classes;
		for (String name : HookingSetUtil.split(classes))
			target.put(name.replace('.', '/'));
	}

	public void reserved(ReservedSet classSet) {
		classSet.addClass(target);
	}

	public ClassVisitor transform(ClassVisitor cv, String className, ClassDesc classDesc) {
		if (!target.contains(className))
			return cv;
		// A superclass is loaded, and so given the field, before its subclasses.
		if (target.contains(classDesc.superName))
			noField.put(className);
		return new PreparedStatementCV(cv, SQL_PARAM_TYPE, className);
	}
}
