/*
 * Identical to PsExecute apart from its type; nothing is overridden.
 */
package valvadex.agent.asm.jdbc;

import valvadex.org.objectweb.asm.MethodVisitor;

public class PsExecuteUpdate extends PsExecute {
	public PsExecuteUpdate(int access, String desc, MethodVisitor mv, String owner, String name) {
		super(access, desc, mv, owner, name);
	}
}
