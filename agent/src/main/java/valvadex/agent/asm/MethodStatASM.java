/*
 * Chooses classes for method statistics hooks from the ConfMethodStat lists and wraps them in
 * MStatCV. The matching order is the name patterns in list order, then an exact superclass-name
 * key, then each declared interface, with the first hit winning. Besides the class name, MStatCV
 * also gets the name that produced the match: the class itself, its superclass or the matched
 * interface.
 */
package valvadex.agent.asm;

import java.util.HashMap;
import java.util.List;

import valvadex.agent.ClassDesc;
import valvadex.agent.asm.util.HookingSet;
import valvadex.agent.conf.ConfHook;
import valvadex.agent.conf.ConfMethodStat;
import valvadex.org.objectweb.asm.ClassVisitor;
import valvadex.org.objectweb.asm.Opcodes;

public class MethodStatASM   extends IASM implements Opcodes{
	private List<HookingSet> target = HookingSet.getHookingMethodSet(ConfMethodStat.hook_method_stat_patterns);
	private HashMap<String, HookingSet> supers = HookingSet.getHookingClassMethodSet(ConfMethodStat.hook_method_stat_supers);
	private HashMap<String, HookingSet> interfaces = HookingSet.getHookingClassMethodSet(ConfMethodStat.hook_method_stat_interfaces);
	
	public void reserved(ReservedSet classSet) {
		classSet.addClass(target);
	}
	
	/**
	 * Evaluated after the three collections because field initializers run in textual order, so
	 * this flag is fixed per instance.
	 */
	private boolean hasConf= target.size() > 0 || supers.size() > 0 || interfaces.size() > 0;
	
	public ClassVisitor transform(ClassVisitor cv, String className, ClassDesc classDesc) {
		// Both the shared method-hook switch and at least one configured source are needed.
		if (!ConfHook.hook_methods_enabled||!hasConf)
			return cv;
		
		// Ignored classes are skipped before any set is looked up.
		if (ConfHook.isIgnoreMethodClass(className))
			return cv;
				
		for (int i = 0; i < target.size(); i++) {
			HookingSet mset = target.get(i);
			if (mset.classMatch.include(className)) {
				return new MStatCV(cv, mset, className, className);
			}
		}
		HookingSet mset = supers.get(classDesc.superName);
		if (mset != null) {
			return new MStatCV(cv, mset, className, classDesc.superName);
		}
		if (interfaces.size() > 0 && classDesc.interfaces != null) {
			for (int i = 0; i < classDesc.interfaces.length; i++) {
				mset = interfaces.get(classDesc.interfaces[i]);
				if (mset != null) {
					// For a class declaring interfaces A and B where only B is configured, B's set
					// is used and B is passed as the matched name.
					return new MStatCV(cv, mset, className, classDesc.interfaces[i]);
				}
			}
		}
		return cv;
	}
}
