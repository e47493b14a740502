/*
 * Drives the smart card command tool against jcardsim's simulated terminal through the standard
 * smartcardio lookup. The input picks terminal 0, sends h, two hex commands and q, and the checks
 * expect the terminal list, the known commands, one status reply for each command and the
 * disconnect.
 */
package dravetra.program;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.licel.jcardsim.smartcardio.JCardSimProvider;

import java.security.Security;

import org.junit.jupiter.api.Test;

/** Against jcardsim's simulated terminal and card (no applet installed), as stubs/jcardsim.security sets it up */
class SmartCardReaderTest
{
	@Test
	void sendsApdusToTheSimulatedCard() throws Exception
	{
		// Both steps must come before the tool asks for a terminal factory.
		System.setProperty("javax.smartcardio.TerminalFactory.DefaultType", "jCardSim");
		Security.addProvider(new JCardSimProvider());
		
		String printed = Tool.run(SmartCardReader_testCommand::main, "0\nh\n00A4040010D4100000365354410000000000000001\n80240000\nq\n");
		assertTrue(printed.contains("Total 1 of terminals found.\n\n0. "), printed);
		assertTrue(printed.contains("Known Commands:"), printed);
		assertTrue(printed.contains("Command: \t-> 6999\nCommand: \t-> 6986\nCommand: disconnected."), printed);
	}
}
