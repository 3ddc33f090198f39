/*
 * Rewrites a JDBC statement class chosen elsewhere, matching its methods by name and descriptor
 * and wrapping each one in the jdbc visitor for its role. visit records the class's internal name
 * as owner and may add a public SqlParameter field. visitMethod then routes constructors,
 * clearParameters, close, parameter setters, no-argument execute methods and single-String execute
 * methods to their visitors. Each route is gated by its own ConfHook.hook_pstmt_N flag and, when
 * hook_pstmt_debug is set, logs the route number with the class, method and descriptor. Methods
 * that match no route pass through unchanged.
 */
package valvadex.agent.asm;

import valvadex.agent.Logger;
import valvadex.agent.asm.jdbc.JdbcAsm;
import valvadex.agent.asm.jdbc.PsClearParametersMV;
import valvadex.agent.asm.jdbc.PsCloseMV;
import valvadex.agent.asm.jdbc.PsExecute;
import valvadex.agent.asm.jdbc.PsExecuteBatch;
import valvadex.agent.asm.jdbc.PsExecuteQuery;
import valvadex.agent.asm.jdbc.PsExecuteUpdate;
import valvadex.agent.asm.jdbc.PsInitMV4Pre;
import valvadex.agent.asm.jdbc.PsSetMV;
import valvadex.agent.asm.jdbc.StExecute;
import valvadex.agent.asm.jdbc.StExecuteBatch;
import valvadex.agent.asm.jdbc.StExecuteQuery;
import valvadex.agent.asm.jdbc.StExecuteUpdate;
import valvadex.agent.boot.AgentBoot;
import valvadex.agent.conf.ConfHook;
import valvadex.agent.trace.SqlParameter;
import valvadex.org.objectweb.asm.ClassVisitor;
import valvadex.org.objectweb.asm.FieldVisitor;
import valvadex.org.objectweb.asm.MethodVisitor;
import valvadex.org.objectweb.asm.Opcodes;
import valvadex.org.objectweb.asm.Type;
import valvadex.util.Pair;

class PreparedStatementCV extends ClassVisitor implements Opcodes{
	String className;
	/**
	 * Handed only to the constructor visitor.
	 */
	private String sqlParamType;
	private String owner;

	public PreparedStatementCV(ClassVisitor cv, String sqlParamType, String className) {
		super(IASM.API, cv);
		this.sqlParamType = sqlParamType;
		this.className = className;
	}

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		super.visit(version, access, name, signature, superName, interfaces);
		// owner must be set before visitMethod runs, since every wrapped visitor and both
		// JDBCPreparedStatementASM lookups use it.
		this.owner = name;	
		// The field is added only when AgentBoot.pre_main is set and the class is not listed in
		// noField. It has no generic signature and no constant value, and visitEnd closes it at
		// once.
		if (AgentBoot.pre_main && JDBCPreparedStatementASM.noField.contains(name)==false) {
			FieldVisitor fv = super.visitField(ACC_PUBLIC, JdbcAsm.PSTMT_PARAM_FIELD, Type.getDescriptor(SqlParameter.class), null, null);
			fv.visitEnd();
		}
	}
	
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		if ("<init>".equals(name)) {
			// A constructor is wrapped only if its owner and descriptor pair is not in ignoreInit,
			// hook_pstmt_9 is on and pre_main is set. A constructor that fails this stays
			// unwrapped, because the else-if chain gives it no other route.
			if (JDBCPreparedStatementASM.ignoreInit.contains(new Pair<String, String>(owner, desc)) == false
					&& ConfHook.hook_pstmt_9 && AgentBoot.pre_main) {
				if (ConfHook.hook_pstmt_debug)
					Logger.println("DEBUG", "jdbc-pstmt-9 "+className+" method="+name+" desc="+desc);
				return new PsInitMV4Pre(access, desc, mv, owner, sqlParamType);
			}
		} else if ("clearParameters".equals(name) && "()V".equals(desc)) {
			if (ConfHook.hook_pstmt_7 && AgentBoot.pre_main){
				if (ConfHook.hook_pstmt_debug)
					Logger.println("DEBUG", "jdbc-pstmt-7 "+className+" method="+name+" desc="+desc);
				return new PsClearParametersMV(access, desc, mv, owner);
			}
		} else if (ConfHook.hook_pstmt_8 && "close".equals(name) && "()V".equals(desc)) {
			if (ConfHook.hook_pstmt_debug)
				Logger.println("DEBUG", "jdbc-pstmt-8 "+className+" method="+name+" desc="+desc);
			return new PsCloseMV(access, desc, mv, owner);
		} else {
			// A non-null result marks the name as a setter on this owner and gives the one
			// descriptor that is wrapped. Other overloads of that name are left alone and never
			// reach the execute tests.
			String targetDesc = PsSetMV.getSetSignature(owner, name);
			if (targetDesc != null) {
				// Setters, like clearParameters and constructors, need pre_main, while close and
				// the execute routes do not.
				if (AgentBoot.pre_main && ConfHook.hook_pstmt_5 && targetDesc.equals(desc)){
					if (ConfHook.hook_pstmt_debug)
						Logger.println("DEBUG", "jdbc-pstmt-5 "+className+" method="+name+" desc="+desc);
					return new PsSetMV(access, name, desc, mv, owner);
				}
			} else if (desc.startsWith("()")) {
				if (ConfHook.hook_pstmt_1 && name.equals("execute") && desc.endsWith("Z")){
					if (ConfHook.hook_pstmt_debug)
						Logger.println("DEBUG", "jdbc-pstmt-1 "+className+" method="+name+" desc="+desc);
					return new PsExecute(access, desc, mv, owner, name);
				} else if (ConfHook.hook_pstmt_2 && name.equals("executeUpdate") && desc.endsWith("I")){
					if (ConfHook.hook_pstmt_debug)
						Logger.println("DEBUG", "jdbc-pstmt-2 "+className+" method="+name+" desc="+desc);
					return new PsExecuteUpdate(access, desc, mv, owner, name);
				} else if (ConfHook.hook_pstmt_3 && name.equals("executeQuery") && desc.endsWith("Ljava/sql/ResultSet;")){
					if (ConfHook.hook_pstmt_debug)
						Logger.println("DEBUG", "jdbc-pstmt-3 "+className+" method="+name+" desc="+desc);
					return new PsExecuteQuery(access, desc, mv, owner, name);
				} else if (ConfHook.hook_pstmt_4 && name.equals("executeBatch") && desc.endsWith("[I")){
					if (ConfHook.hook_pstmt_debug)
						Logger.println("DEBUG", "jdbc-pstmt-4 "+className+" method="+name+" desc="+desc);
					return new PsExecuteBatch(access, desc, mv, owner, name);
				}
			} else if(desc.startsWith("(Ljava/lang/String;)")) {
				// All four single-String routes share the hook_pstmt_6 flag and the same debug
				// tag.
				if(ConfHook.hook_pstmt_6) {
					if (name.equals("execute") && desc.endsWith("Z")){
						if (ConfHook.hook_pstmt_debug)
							Logger.println("DEBUG", "jdbc-pstmt-6 "+className+" method="+name+" desc="+desc);
						return new StExecute(access, desc, mv, owner, name);
					} else if (name.equals("executeUpdate") && desc.endsWith("I")){
						if (ConfHook.hook_pstmt_debug)
							Logger.println("DEBUG", "jdbc-pstmt-6 "+className+" method="+name+" desc="+desc);
						return new StExecuteUpdate(access, desc, mv, owner, name);
					} else if (name.equals("executeQuery") && desc.endsWith("Ljava/sql/ResultSet;")){
						if (ConfHook.hook_pstmt_debug)
							Logger.println("DEBUG", "jdbc-pstmt-6 "+className+" method="+name+" desc="+desc);
						return new StExecuteQuery(access, desc, mv, owner, name);
					} else if (name.equals("executeBatch") && desc.endsWith("[I")){
						if (ConfHook.hook_pstmt_debug)
							Logger.println("DEBUG", "jdbc-pstmt-6 "+className+" method="+name+" desc="+desc);
						return new StExecuteBatch(access, desc, mv, owner, name);
					}
				}
			}
		}
		return mv;
	}	
}
