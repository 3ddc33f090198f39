/*
 * load runs at boot, before the transformer is registered. It reads each configured plugin jar,
 * keeps every class annotated @Weaving by its internal name, and records that class's methods in
 * WeavingHookSet. transform then rewrites a library class whose name matches a kept plugin; any
 * other class passes through.
 */
package valvadex.agent.asm.weaving;

import java.lang.instrument.Instrumentation;
import java.util.Collections;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import valvadex.agent.ClassDesc;
import valvadex.agent.Logger;
import valvadex.agent.api.weaving.OriginMethod;
import valvadex.agent.api.weaving.Weaving;
import valvadex.agent.asm.IASM;
import valvadex.agent.asm.util.AsmUtil;
import valvadex.agent.asm.util.HookingSet;
import valvadex.agent.asm.util.HookingSetUtil;
import valvadex.agent.conf.ConfHook;
import valvadex.org.objectweb.asm.ClassReader;
import valvadex.org.objectweb.asm.ClassVisitor;
import valvadex.org.objectweb.asm.MethodVisitor;
import valvadex.org.objectweb.asm.Opcodes;
import valvadex.org.objectweb.asm.Type;
import valvadex.org.objectweb.asm.tree.AnnotationNode;
import valvadex.org.objectweb.asm.tree.ClassNode;
import valvadex.org.objectweb.asm.tree.MethodNode;

/**
 * Gives each method that a @Weaving plugin class and the library class of its name both declare the
 * plugin's body. The original is kept under another name, and OriginMethod.call() calls it.
 */
public class WeavingASM extends IASM implements Opcodes {
	private static final String WEAVING = Type.getDescriptor(Weaving.class);
	private static final String ORIGIN_METHOD = Type.getInternalName(OriginMethod.class);
	private static HashMap<String, ClassNode> plugins = new HashMap<String, ClassNode>();

	/** Reads the plugins' @Weaving classes without defining them. */
	public static void load(Instrumentation inst) {
		// weaving_plugins is a comma list of jar paths; a jar that fails is logged as A103, and
		// the rest still load.
		for (String path : HookingSetUtil.split(ConfHook.weaving_plugins)) {
			try {
				JarFile jar = new JarFile(path);
				// Appending the jar lets the system class loader find its classes, which woven
				// bodies may call.
				inst.appendToSystemClassLoaderSearch(jar);
				for (JarEntry entry : Collections.list(jar.entries())) {
					if (!entry.getName().endsWith(".class"))
						continue;
					ClassNode plugin = new ClassNode();
					new ClassReader(jar.getInputStream(entry)).accept(plugin, 0);
					// Weaving declares no retention, so it is stored as an invisible class-file
					// annotation.
					if (plugin.invisibleAnnotations == null)
						continue;
					for (AnnotationNode an : plugin.invisibleAnnotations) {
						if (WEAVING.equals(an.desc)) {
							plugins.put(plugin.name, plugin);
							HookingSet woven = new HookingSet();
							for (MethodNode m : plugin.methods)
								woven.add(m.name + m.desc);
							WeavingHookSet.method.put(plugin.name, woven);
							Logger.println("WEAVING", plugin.name + " from " + path);
						}
					}
				}
			} catch (Exception e) {
				Logger.println("A103", path + " " + e);
			}
		}
	}

	public ClassVisitor transform(ClassVisitor cv, final String className, ClassDesc classDesc) {
		final ClassNode plugin = plugins.get(className);
		if (plugin == null)
			return cv;
		return new ClassVisitor(API, cv) {
			public MethodVisitor visitMethod(final int access, String name, final String desc, String signature, String[] exceptions) {
				MethodNode woven = null;
				for (MethodNode m : plugin.methods) {
					// A match needs the same name and descriptor; constructors and class
					// initializers are never woven.
					if (m.name.equals(name) && m.desc.equals(desc) && !AsmUtil.isInitMethod(name))
						woven = m;
				}
				if (woven == null)
					return super.visitMethod(access, name, desc, signature, exceptions);
				final String origin = name + "$valvadex$origin";
				// The plugin body is streamed into the visitor for the original name, so it
				// replaces the library body there.
				woven.accept(new MethodVisitor(API, super.visitMethod(access, name, desc, signature, exceptions)) {
					public void visitMethodInsn(int opcode, String owner, String mname, String mdesc, boolean itf) {
						if (!ORIGIN_METHOD.equals(owner)) {
							super.visitMethodInsn(opcode, owner, mname, mdesc, itf);
							return;
						}
						boolean isStatic = (access & ACC_STATIC) != 0;
						int slot = 0;
						// Arguments are reloaded from the parameter slots when the call runs, so a
						// parameter the plugin reassigned is passed as reassigned. For (IJ) on an
						// instance method this emits ALOAD 0, ILOAD 1, LLOAD 2.
						if (!isStatic)
							super.visitVarInsn(ALOAD, slot++);
						for (Type arg : Type.getArgumentTypes(desc)) {
							super.visitVarInsn(arg.getOpcode(ILOAD), slot);
							slot += arg.getSize();
						}
						// INVOKESPECIAL fits because the kept original becomes private.
						super.visitMethodInsn(isStatic ? INVOKESTATIC : INVOKESPECIAL, className, origin, desc, false);
						int size = Type.getReturnType(desc).getSize();
						// call() is void, so the result is dropped to keep the stack as the plugin
						// body expects.
						if (size > 0)
							super.visitInsn(size == 1 ? POP : POP2);
					}
				});
				// The returned visitor takes the library body as a private method under the new
				// name, keeping static and the other flags.
				return super.visitMethod((access & ~(ACC_PUBLIC | ACC_PROTECTED)) | ACC_PRIVATE, origin, desc, signature, exceptions);
			}
		};
	}
}
