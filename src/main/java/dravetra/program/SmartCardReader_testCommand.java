/*
 * Interactive smart-card shell built on javax.smartcardio. It lists the card terminals, lets the
 * user pick one by index and connects with any protocol. Each hex line typed is then sent as a
 * command APDU on the basic channel, and the response is printed as hex. An empty line or q ends
 * the loop and disconnects without a card reset, while h prints sample command strings.
 */
package dravetra.program;

import dravetra.util.Convert;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

public class SmartCardReader_testCommand
{

	/**
	 * Only prints sample hex strings for selection and follow-up commands; nothing is sent to the
	 * card.
	 */
	static public void knownCommands()
	{
		System.out.println("");
		System.out.println("Known Commands:");
		System.out.println("\to Safetouch v1 SELECT: 00A4040010F8425954450000000000000000000001\n");
		System.out.println("\t               GET_MODULUS: 80240000\n");
		System.out.println("\to Safetouch v2 SELECT: 00A4040010D4100000365354410000000000000001\n");
		System.out.println("\t               GET_MODULUS: 80240000\n");
		System.out.println("\to Safetoken v1 SELECT: 00A4040010D4100000365354480000000000000001\n");
		System.out.println("");
	}

	static public void main(String[] args) throws Exception
	{
		List<CardTerminal> terms = TerminalFactory.getDefault().terminals().list();
		int total = terms.size();
		System.out.println("\nTotal " + total + " of terminals found.\n");
		
		for (int i = 0; i < total; i++)
		{
			System.out.println(i + ". " + terms.get(i));
		}
		
		BufferedReader is = new BufferedReader(new InputStreamReader(System.in));
		System.out.print("Select: ");
		// The typed index must lie between 0 and total-1, or parseInt or get throws.
		CardTerminal term = terms.get(Integer.parseInt(is.readLine()));
		System.out.println(term + " selected.\n");
		
		// The "*" protocol lets the terminal use any protocol available.
		Card card = term.connect("*");
		System.out.println("Card: " + card + " connected.");
		
		CardChannel ch = card.getBasicChannel();
		
		System.out.println("\nHelp 'h', Quit 'q'");
		
		while (true)
		{
			System.out.print("Command: ");
			
			String line;
			// An empty line or q exits the loop before any hex is parsed.
			if ((line = is.readLine()).length() == 0 || line.equals("q")) break;
			if (line.equals("h"))
			{
				knownCommands();
				continue;
			}
			
			// The hex must form a valid APDU of at least four header bytes for CommandAPDU to
			// accept it; for example, 80240000 is four bytes with no data.
			byte[] cmd = Convert.unhexify(line);
			
			ResponseAPDU out = ch.transmit(new CommandAPDU(cmd));
			
			// getBytes includes the two trailing status bytes, so a response without data prints
			// only those two bytes.
			System.out.println("\t-> " + Convert.hexify(out.getBytes()));
		}
		
		// Passing false disconnects without resetting the card.
		card.disconnect(false);
		System.out.println("disconnected.");
		
		System.out.println("\nDone.\n");
	}
}
