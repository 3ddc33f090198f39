/*
 * Rewrites each class the JVM loads or retransforms through the hook list. Each IASM may wrap the
 * visitor chain that ends in a frame-computing ClassWriter, and the class is rewritten only when
 * at least one of them did. Because each wrapper goes around the one before it, the last IASM in
 * the list receives the class events first. Any failure leaves the class as it was loaded.
 */
package valvadex.agent;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.List;

import valvadex.agent.asm.IASM;
import valvadex.org.objectweb.asm.ClassReader;
import valvadex.org.objectweb.asm.ClassVisitor;
import valvadex.org.objectweb.asm.ClassWriter;

public class AgentTransformer implements ClassFileTransformer {
	private List<IASM> asms;

	public AgentTransformer(List<IASM> asms) {
		this.asms = asms;
	}

	public byte[] transform(final ClassLoader loader, String className, Class<?> classBeingRedefined,
			ProtectionDomain protectionDomain, byte[] classfileBuffer) {
		// Bootstrap classes can't see the agent's classes that the hooks call.
		if (loader == null || className == null || className.startsWith("valvadex/"))
			return null;
		try {
			ClassReader cr = new ClassReader(classfileBuffer);
			// Frames are computed with the classes the transformed class itself sees.
			ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
				protected ClassLoader getClassLoader() {
					return loader;
				}
			};
			ClassDesc classDesc = new ClassDesc(cr.getSuperName(), cr.getInterfaces());
			ClassVisitor cv = cw;
			for (IASM asm : asms)
				cv = asm.transform(cv, className, classDesc);
			// Returning null keeps the class bytes the JVM gave.
			if (cv == cw)
				return null;
			// GeneratorAdapter-based hooks such as PsSetMV need expanded frames.
			cr.accept(cv, ClassReader.EXPAND_FRAMES);
			return cw.toByteArray();
		} catch (Throwable t) {
			Logger.println("A101", className + " " + t);
			return null;
		}
	}
}
