/*
 * Checks how the bytecode hookers pick classes and methods from static configuration fields,
 * feeding each transform bare ClassWriter visitors instead of real class files. A class counts as
 * not chosen when transform hands back the same writer, and a method counts as hooked when its
 * visitor is a LocalVariablesSorter. PreparedStatementCV is checked by the exact visitor class it
 * returns. Config and registry fields stay set for later tests in the same JVM, so tests reset the
 * values that later checks depend on.
 */
package valvadex.agent.asm;

import static org.junit.Assert.*;

import org.junit.Test;

import valvadex.agent.ClassDesc;
import valvadex.agent.asm.jdbc.*;
import valvadex.agent.asm.util.HookingSet;
import valvadex.agent.asm.weaving.WeavingHookSet;
import valvadex.agent.boot.AgentBoot;
import valvadex.agent.conf.*;
import valvadex.org.objectweb.asm.*;
import valvadex.org.objectweb.asm.commons.LocalVariablesSorter;
import valvadex.util.*;

public class HookRulesTest implements Opcodes {
	/**
	 * Returns the writer itself when the ASM declines the class, otherwise the wrapping visitor;
	 * the description supplies the super and interface names.
	 */
	static ClassVisitor chosen(IASM asm, String className, String superName, String... interfaces) {
		return asm.transform(new ClassWriter(0), className, new ClassDesc(superName, interfaces));
	}

	/**
	 * Uses the no-argument void descriptor, so only the name and access flags decide.
	 */
	static boolean hooked(ClassVisitor cv, int access, String name) {
		return cv.visitMethod(access, name, "()V", null, null) instanceof LocalVariablesSorter;
	}

	static Class<?> visitor(ClassVisitor cv, String name, String desc) {
		return cv.visitMethod(ACC_PUBLIC, name, desc, null, null).getClass();
	}

	@Test
	public void patternsMatchWildcardsAndGroupByClass() {
		// The star crosses slashes, but the match is anchored, so a leading x/ fails.
		assertTrue(new StrMatch("a/*/find*").include("a/b/c/findAll"));
		assertFalse(new StrMatch("a/*/find*").include("x/a/b/find"));
		// Entries split on commas with spaces allowed; the first group holds a.B's x and y*, which
		// match any descriptor when none is given.
		HookingSet set = HookingSet.getHookingMethodSet("a.B.x, a.B.y*,a.C.z(I)V").get(0);
		assertTrue(set.isA("x", "()V") && set.isA("y1", "()V") && set.classMatch.include("a/B"));
		// Keyed by slash-form class name; a descriptor on an entry limits it to that exact
		// signature.
		set = HookingSet.getHookingClassMethodSet("a.B.x,a.C.z(I)V").get("a/C");
		assertTrue(set.isA("z", "(I)V") && !set.isA("z", "()V"));
	}

	@Test
	public void eachASMTakesPatternThenSuperThenInterface() throws Exception {
		// Each row gives the config class, the field prefix and the ASM under test, which reads
		// that prefix's patterns, supers and interfaces fields.
		Object[][] kinds = { { ConfHook.class, "hook_method_", MethodASM.class }, { ConfHook.class, "hook_method_error_", MethodErrorASM.class },
				{ ConfHook.class, "hook_mlog_", MethodLogASM.class }, { ConfMethodStat.class, "hook_method_stat_", MethodStatASM.class } };
		for (Object[] kind : kinds) {
			Class<?> conf = (Class<?>) kind[0];
			conf.getField(kind[1] + "patterns").set(null, "a.B.p*");
			conf.getField(kind[1] + "supers").set(null, "a.S.s");
			conf.getField(kind[1] + "interfaces").set(null, "a.I.i");
			IASM asm = (IASM) ((Class<?>) kind[2]).getConstructor().newInstance();
			ClassVisitor cv = chosen(asm, "a/B", "a/S", "a/I");
			// a/B matches the pattern set, and that set wins: p1 is hooked, the super method s is
			// not, and the constructor is not.
			assertTrue(hooked(cv, ACC_PUBLIC, "p1") && !hooked(cv, ACC_PUBLIC, "s") && !hooked(cv, ACC_PUBLIC, "<init>"));
			cv = chosen(asm, "a/C", "a/S", "a/I");
			// Without a pattern hit, the super list applies ahead of the interface list, so only s
			// is hooked.
			assertTrue(hooked(cv, ACC_PUBLIC, "s") && !hooked(cv, ACC_PUBLIC, "i"));
			// An interface listed second still counts.
			assertTrue(hooked(chosen(asm, "a/D", "a/X", "a/J", "a/I"), ACC_PUBLIC, "i"));
			assertTrue(chosen(asm, "a/E", "a/X") instanceof ClassWriter);
			// Clears patterns so a.B.p* does not reach later rows or tests; supers and interfaces
			// stay set.
			conf.getField(kind[1] + "patterns").set(null, "");
		}
	}

	@Test
	public void methodHooksKeepWovenFirstAndIgnoredClassesAccessAndPrefixesUnhooked() {
		ConfHook.hook_method_patterns = "a.*.p*";
		ConfHook.hook_method_ignore_classes = "a.Skip";
		ConfHook.hook_method_ignore_class_patterns = "a.Ig*";
		ConfHook.hook_method_ignore_prefixes = "pget";
		HookingSet woven = new HookingSet();
		woven.add("w()V");
		// A woven method set for a/W takes over there, so only w is hooked even though p matches
		// a.*.p*.
		WeavingHookSet.method.put("a/W", woven);
		MethodASM asm = new MethodASM();
		ClassVisitor cv = chosen(asm, "a/W", "a/X");
		assertTrue(hooked(cv, ACC_PUBLIC, "w") && !hooked(cv, ACC_PUBLIC, "p"));
		// A class excluded by exact name or by wildcard pattern is returned untouched.
		assertTrue(chosen(asm, "a/Skip", "a/X") instanceof ClassWriter && chosen(asm, "a/Ig1", "a/X") instanceof ClassWriter);
		ConfMethodStat.hook_method_stat_patterns = "a.*.p";
		// MethodStatASM also leaves a/Skip untouched although a.*.p matches it.
		assertTrue(chosen(new MethodStatASM(), "a/Skip", "a/X") instanceof ClassWriter);
		cv = chosen(asm, "a/B", "a/X");
		// Public, protected and package access are hooked; private is not, and neither is a name
		// that starts with an ignored prefix.
		assertTrue(hooked(cv, ACC_PUBLIC, "p") && hooked(cv, ACC_PROTECTED, "p") && hooked(cv, 0, "p"));
		assertFalse(hooked(cv, ACC_PRIVATE, "p") || hooked(cv, ACC_PUBLIC, "pgetX"));
		// Reusing the same visitor shows the access flag is read per method, not when the class is
		// chosen.
		ConfHook.hook_method_access_public_enabled = false;
		assertFalse(hooked(cv, ACC_PUBLIC, "p"));
		ConfHook.hook_method_access_public_enabled = true;
		// The master switch makes transform decline every class.
		ConfHook.hook_methods_enabled = false;
		assertTrue(chosen(asm, "a/B", "a/X") instanceof ClassWriter);
		ConfHook.hook_methods_enabled = true;
	}

	@Test
	public void preparedStatementCVChoosesByNameDescriptorFlagAndStart() {
		// Set here so setters get their own visitor; once it is cleared further down, they no
		// longer do.
		AgentBoot.pre_main = true;
		ClassVisitor cv = new PreparedStatementCV(new ClassWriter(0), "Ljava/lang/String;", "a/Ps");
		cv.visit(V17, ACC_PUBLIC, "a/Ps", null, "java/lang/Object", null);
		assertEquals(PsInitMV4Pre.class, visitor(cv, "<init>", "(Ljava/lang/String;)V"));
		assertEquals(PsSetMV.class, visitor(cv, "setInt", "(II)V"));
		assertEquals(PsClearParametersMV.class, visitor(cv, "clearParameters", "()V"));
		assertEquals(PsCloseMV.class, visitor(cv, "close", "()V"));
		assertEquals(PsExecuteUpdate.class, visitor(cv, "executeUpdate", "()I"));
		assertEquals(StExecuteQuery.class, visitor(cv, "executeQuery", "(Ljava/lang/String;)Ljava/sql/ResultSet;"));
		// The visitor class for methods left unhooked, compared against below.
		Class<?> plain = visitor(cv, "executeLargeUpdate", "()J");
		// setInt with a long value gets the plain visitor, unlike setInt(II)V.
		assertEquals(plain, visitor(cv, "setInt", "(IJ)V"));
		// With hook_pstmt_1 off, execute gets no hook; the flag is restored right after.
		ConfHook.hook_pstmt_1 = false;
		assertEquals(plain, visitor(cv, "execute", "()Z"));
		ConfHook.hook_pstmt_1 = true;
		// Listing the class and constructor descriptor in ignoreInit leaves that constructor
		// plain.
		JDBCPreparedStatementASM.ignoreInit.add(new Pair<String, String>("a/Ps", "(Ljava/lang/String;)V"));
		assertEquals(plain, visitor(cv, "<init>", "(Ljava/lang/String;)V"));
		// From here setters go unhooked, while execute still gets PsExecute.
		AgentBoot.pre_main = false;
		assertEquals(plain, visitor(cv, "setInt", "(II)V"));
		assertEquals(PsExecute.class, visitor(cv, "execute", "()Z"));
		// Transforming H2's prepared statement records its name in noField.
		new JDBCPreparedStatementASM().transform(new ClassWriter(0), "org/h2/jdbc/JdbcPreparedStatement", new ClassDesc("org/h2/jdbc/JdbcStatement", null));
		assertTrue(JDBCPreparedStatementASM.noField.contains("org/h2/jdbc/JdbcPreparedStatement"));
	}
}
