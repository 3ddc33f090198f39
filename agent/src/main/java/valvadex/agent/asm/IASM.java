/*
 * Base of each hook: transform wraps the visitor, or returns it unchanged to leave the class
 * alone, and reserved names the classes to retransform at startup.
 */
package valvadex.agent.asm;

import valvadex.agent.ClassDesc;
import valvadex.org.objectweb.asm.ClassVisitor;
import valvadex.org.objectweb.asm.Opcodes;

public abstract class IASM {
	public static final int API = Opcodes.ASM9;

	public void reserved(ReservedSet classSet) {
	}

	public abstract ClassVisitor transform(ClassVisitor cv, String className, ClassDesc classDesc);
}
