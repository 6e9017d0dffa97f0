/*
 * Runs the picocli command tree and exits with its code.
 */
package tech.cyravio.alucard;

import picocli.CommandLine;

public class Main {
	public static void main(String... args) {
		var commandLine = new CommandLine(new Cli());
		System.exit(commandLine.execute(args));
	}
}
