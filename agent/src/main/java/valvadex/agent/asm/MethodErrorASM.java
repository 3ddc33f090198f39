/*
 * Picks a HookingSet for a class and wraps its visitor in MethodErrorCV, using its own pattern,
 * superclass and interface lists read from the hook_method_error settings. Lookups go in a fixed
 * order: name patterns in list order, then an exact superclass-name key, then each declared
 * interface name, with the first hit winning. Unlike MethodASM, there is no weaving lookup or
 * ignored-class check.
 */
package valvadex.agent.asm;

import java.util.HashMap;
import java.util.List;

import valvadex.agent.ClassDesc;
import valvadex.agent.asm.util.HookingSet;
import valvadex.agent.conf.ConfHook;
import valvadex.org.objectweb.asm.ClassVisitor;
import valvadex.org.objectweb.asm.Opcodes;

public class MethodErrorASM extends IASM implements Opcodes {

	private List<HookingSet> target = HookingSet.getHookingMethodSet(ConfHook.hook_method_error_patterns);
	private HashMap<String, HookingSet> supers = HookingSet.getHookingClassMethodSet(ConfHook.hook_method_error_supers);
	private HashMap<String, HookingSet> interfaces = HookingSet.getHookingClassMethodSet(ConfHook.hook_method_error_interfaces);

	public void reserved(ReservedSet classSet) {
		classSet.addClass(target);
	}

	private boolean hasConf= target.size() > 0 || supers.size() > 0 || interfaces.size() > 0;
	
	public ClassVisitor transform(ClassVisitor cv, String className, ClassDesc classDesc) {
		// Shares the general hook_methods_enabled switch, so turning method hooks off turns these
		// off as well.
		if (!ConfHook.hook_methods_enabled)
			return cv;

		// The first pattern whose class matcher accepts the name decides the set.
		for (int i = 0; i < target.size(); i++) {
			HookingSet mset = target.get(i);
			if (mset.classMatch.include(className)) {
				return new MethodErrorCV(cv, mset, className);
			}
		}

		HookingSet mset = supers.get(classDesc.superName);
		if (mset != null)
			return new MethodErrorCV(cv, mset, className);

		if (interfaces.size() > 0 && classDesc.interfaces != null) {
			for (int i = 0; i < classDesc.interfaces.length; i++) {
				mset = interfaces.get(classDesc.interfaces[i]);
				if (mset != null) {
					return new MethodErrorCV(cv, mset, className);
				}
			}
		}
		return cv;
	}
}
