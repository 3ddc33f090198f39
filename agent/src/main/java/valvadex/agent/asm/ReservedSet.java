/*
 * Collects class names, class-name matchers and interface names, all in dotted form, and answers
 * whether a loaded Class falls under any of them. Names arrive in slash form and are converted so
 * they compare directly against Class.getName.
 */
package valvadex.agent.asm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import valvadex.agent.asm.util.HookingSet;
import valvadex.util.StrMatch;
import valvadex.util.StringLinkedSet;

public class ReservedSet {

	public StringLinkedSet classes = new StringLinkedSet();
	/**
	 * Built from HookingSet patterns by addClass(List), and checked after the exact names in
	 * include.
	 */
	public List<StrMatch> classMatch=new ArrayList<StrMatch>();
	public StringLinkedSet interfaces = new StringLinkedSet();

	public void addClass( String name) {
		classes.put(name.replace('/', '.'));
	}

	public void addInterface(String name) {
		interfaces.put(name.replace('/', '.'));
	}

	public void addClass( Set<String> set) {
		Iterator<String> itr = set.iterator();
		while (itr.hasNext()) {
			classes.put(itr.next().replace('/', '.'));
		}
	}
	public void addClass( List<HookingSet> target) {
		for(int i=0; i<target.size();i++) {
			StrMatch sm = target.get(i).classMatch;
			if(sm!=null) {
				// A pattern such as com/x/Foo is stored as com.x.Foo; sets with a null classMatch
				// add nothing.
				classMatch.add( new StrMatch(sm.getPattern().replace('/', '.')));
			}
		}
	}
	/**
	 * Tests the exact name first, then each matcher in order, then the interfaces the class
	 * declares directly. Superclasses, and interfaces reached only through them, are not checked
	 * here.
	 */
	public boolean include(Class clazz) {
		String name = clazz.getName();
		if (classes.contains(name))
			return true;
		for(int i=0;i<classMatch.size();i++) {
			if(classMatch.get(i).include(name))
				return true;
		}
			
		Class[] infList = clazz.getInterfaces();
		for (int j = 0; j < infList.length; j++) {
			if (interfaces.contains(infList[j].getName()))
				return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "ReservedSet [classes=" + classes + ", classMatch=" + classMatch + ", interfaces=" + interfaces + "]";
	}

}
