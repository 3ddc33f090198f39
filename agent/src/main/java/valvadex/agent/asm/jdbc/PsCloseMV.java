package valvadex.agent.asm.jdbc;

import valvadex.org.objectweb.asm.MethodVisitor;

/** Clears the recorded values on close, so that a pooled statement starts clean. */
public class PsCloseMV extends PsClearParametersMV {
	public PsCloseMV(int access, String desc, MethodVisitor mv, String owner) {
		super(access, desc, mv, owner);
	}
}
