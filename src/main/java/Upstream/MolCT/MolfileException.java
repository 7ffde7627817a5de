/*
 * Checked exception for molfile errors; given a zero-based line, the message reports it one-based.
 */
package Upstream.MolCT;

public class MolfileException extends Exception {
	int line;
	public MolfileException( String message, int line ) { 
		super(message + " at line: " + (line + 1) );
		this.line = line;
	}
	public MolfileException( String message ) { super(message); }
	public MolfileException( ) { super(); }
}
