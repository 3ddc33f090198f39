/*
 * Chooses which methods of an already matched class get a MethodMV. A method must pass the
 * HookingSet's name and descriptor test and the access-level switches in ConfHook, and must not
 * have an ignored name prefix. Each accepted method is given its full name and that name's hash.
 */
package valvadex.agent.asm;

import valvadex.agent.asm.util.AsmUtil;
import valvadex.agent.asm.util.HookingSet;
import valvadex.agent.conf.ConfHook;
import valvadex.org.objectweb.asm.ClassVisitor;
import valvadex.org.objectweb.asm.MethodVisitor;
import valvadex.org.objectweb.asm.Opcodes;
import valvadex.util.HashUtil;

class MethodCV extends ClassVisitor  implements Opcodes{
	public String className;
	private HookingSet mset;

	public MethodCV(ClassVisitor cv, HookingSet mset, String className) {
		super(IASM.API, cv);
		this.mset = mset;
		this.className=className;
	}

	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		// A null visitor means a downstream visitor dropped the method, so there is nothing to
		// wrap.
		if (mv == null || mset.isA(name, desc) == false)
			return mv;
		if(AsmUtil.isInitMethod(name))
			return mv;
		
		boolean isPublic = ConfHook.hook_method_access_public_enabled;
		boolean isProtected = ConfHook.hook_method_access_protected_enabled;
		boolean isPrivate = ConfHook.hook_method_access_private_enabled;
		boolean isNone = ConfHook.hook_method_access_none_enabled;
		// Only the three visibility bits are kept, so other flags do not matter. For example,
		// public static is 0x0009, masked to 0x0001, and takes the ACC_PUBLIC case; a
		// package-private method has none of the bits and falls to default.
		switch (access & (ACC_PUBLIC | ACC_PRIVATE | ACC_PROTECTED)) {
		case ACC_PUBLIC:
			if (isPublic == false)
				return mv;
			break;
		case ACC_PRIVATE:
			if (isPrivate == false)
				return mv;
			break;
		case ACC_PROTECTED:
			if (isProtected == false)
				return mv;
			break;
		default:
			if (isNone == false)
				return mv;
		}
		
		if(ConfHook.isIgnoreMethodPrefix(name))
			return mv;
		String fullname = AsmUtil.makeMethodFullName(className, name, desc);
		// The hash is computed once per method at load time and handed to MethodMV with the name.
		int fullname_hash = HashUtil.hash(fullname);
		return new MethodMV(access, desc, mv, fullname, fullname_hash);
	}
}
