/*
 * Reads and writes molecules as MDL molfile / SD file text and turns them into MolCT_t connection
 * tables. read() wraps a Reader in the shared static lReader and parses the first entry.
 * readNext() then parses each further entry from that same reader, in order: header, counts line,
 * atom block, bond block and properties block. getInformation() and countToLimit() count
 * "$$$$"-terminated entries and can guess the coordinate dimensionality. rewrite() copies a range
 * of entries line by line. write() serialises a deep clone of a molecule, expanding its superatoms
 * into STY/SAL/SBL/SMT/SBV lines.
 */
package Upstream.MolCT;

import Upstream.Utilities.Convert;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.StringTokenizer;

public class Molfile{
	/**
	 * Used as the reference line separator for choosing a reader, and as the terminator for the
	 * lines that rewrite() copies.
	 */
	static final String SYSTEM_NL = System.getProperty("line.separator");
	
	/**
	 * Upper bound for both the atom count and the bond count, in read and in write, sized to the
	 * per-atom coordinate arrays in readNext.
	 */
	static final int  MAX_ATOMS=256;
	/**
	 * Maximum number of entries write() puts on one CHG, ISO or RAD line and on one STY line.
	 */
	static final int  MAX_PROPERTIES=8;
	
	static final boolean newlReader = true;
	
	/**
	 * Shared parse position for read() and readNext(); every read() call replaces it, so all
	 * entries read afterwards come from the latest source.
	 */
	static LineNumberReader 	lReader = null;
	
	public static MolCT_t read(InputStream inp,String nl,boolean readSAs) throws IOException, MolfileException, NumberFormatException{
		return read(new InputStreamReader(inp),nl,readSAs);
	}
	
	/**
	 * Always parses with error=true, so an empty source raises an exception here instead of
	 * returning null as readNext(readSAs) would.
	 */
	public static MolCT_t read(Reader rdr,String nl,boolean readSAs) throws IOException, MolfileException, NumberFormatException{
	             
		// LineNumberReader takes "\n", "\r" and "\r\n" alike, so any nl gets a reader.
		if ( nl.equals(SYSTEM_NL) ) {
			lReader = new LineNumberReader(rdr);
		}
		else{
	    	 System.out.println("GeneralLineNumberReader was removed!");
	    	 lReader = new LineNumberReader(rdr);
	    }
		
		return( readNext(readSAs, true) );
	}
	
	
	public static MolCT_t readNext (boolean readSAs) throws IOException, MolfileException, NumberFormatException
	{
		return readNext(readSAs, false);
	}
	

	
	/**
	 * Parses one entry from lReader, so read() must have been called first; the reader is left
	 * just after the entry's "$$$$" line. With error false, a missing header returns null, which
	 * callers can use as the end of an SD file. readSAs controls whether STY/SAL/SMT superatom
	 * lines collapse abbreviated groups into single atoms.
	 */
	public static MolCT_t readNext (boolean readSAs, boolean error) throws IOException, MolfileException, NumberFormatException{
	        
	        int i, j, count, atomno, tokenCount, atom;
	     
	        int from, to, type, attr, rad, isotope, charge, iso, valences;
	     
	        int nSA=0, nAL=0, saId, fstAtom;
	        int[] saBlocks=null, saFstAtom=null;
	        
	        boolean endFound = false;
			float x,y,z;
			// Raw file coordinates are kept aside, because scaling needs the first bond's length
			// and the bonds are only known after the atom block.
			float[] atomX = new float[MAX_ATOMS];	/* coordinates, index starting */
			float[] atomY = new float[MAX_ATOMS];	/* at zero, y and z coordinates */
			float[] atomZ = new float[MAX_ATOMS];	/* are registrated */
			
			float		molScale = 1.0f;	/* adjust coordinates to this length */
			String line,tag,molName,progName;
			StringTokenizer tagTokenizer;
			Bond_t fbond, actBond;
			Atom_t actAtom;
			
		     
		 MolCT_t   mCT = new MolCT_t();
		 
		 // The three header lines are molecule name, program line and comment; only the comment is
		 // kept.
		 molName = lReader.readLine();
		 progName = lReader.readLine();
		 mCT.comment = lReader.readLine();
		 
		 //*************************************
		 //     An eoF at this point might be 
		 //     an empty string line or nothing
		 //     end the reading process      
		 //*************************************
		 
		 if( molName == null || progName == null || mCT.comment == null){
		 	if ( error )
		 		throw new MolfileException("Unexpected eof at begin of header", lReader.getLineNumber());
		 	return null;
		 }
		 
		 // ********************************
		 //          read counts line     
		 // ********************************
		 line = lReader.readLine();
		 if ( line == null )
		 	throw new MolfileException("Unexpected eof at begin of molecule", lReader.getLineNumber());
		 tagTokenizer = new StringTokenizer(line);
		 tag = tagTokenizer.nextToken(); 	/* number of atoms which is in the range from 1 to 3 digits	*/
		 
		 int natms, nbnds;
		 
		 // A counts token longer than three characters holds both counts run together, e.g.
		 // "12013" gives 12013/1000 = 12 atoms and 12013 - 12000 = 13 bonds.
		 natms=nbnds=Convert.str2int(tag);
		 
		 if ( tag.length() > 3 ){
		 	natms = nbnds / 1000;
		 	nbnds = nbnds - (1000 * natms);
		  }
		 else {
		 	tag = tagTokenizer.nextToken();
		 	nbnds = Convert.str2int(tag);
		 }
		 
		 /* 
		 * allocated memory should match in read and
		 * write methods
		 */
		 if ( natms > MAX_ATOMS || nbnds > MAX_ATOMS ){
		 	throw new MolfileException("Too many atoms or bonds to read molecule");
		 }
		 
		 //*****************************************
		 // Read atoms block
		 //****************************************
		 for ( atom=0; atom < natms; atom++ ){
		 	line = lReader.readLine();
		 	if ( line == null ) throw new MolfileException("Unexpected eof at begin of atom block");
		 	tagTokenizer = new StringTokenizer(line);
	     	x =  Convert.str2float(tagTokenizer.nextToken());
			     			
			y =  Convert.str2float(tagTokenizer.nextToken());
			z =  Convert.str2float(tagTokenizer.nextToken());
			tag = tagTokenizer.nextToken();
			/* add a new atom to chemical table */
	     	actAtom = mCT.addAtom(tag,0,0,0);
	     	atomX[atom] = x;
	     	atomY[atom] = y;
	     	atomZ[atom] = z;
	     			
	     	isotope =  Convert.str2int(tagTokenizer.nextToken());
	     	tag=tagTokenizer.nextToken();
	     	// Mass differences outside -3..4 are reset to 0; the same range is applied when
	     	// writing.
	     	if ( isotope < -3 || isotope > 4 ) isotope = 0;
	     	actAtom.setIsotope((byte)isotope);
	     	
	     	
	     	// The charge field is a code, not a value: 1..3 give +3..+1 and 5..7 give -1..-3; 4
	     	// and any other value give 0. A later M  CHG line overwrites this.
	     	switch (  Convert.str2int(tag)) {
				
				case 1: 	actAtom.setCharge((byte) 3);
					break;
				case 2: 	actAtom.setCharge((byte) 2);
					break;
				case 3: 	actAtom.setCharge((byte) 1);
					break;
				case 5: 	actAtom.setCharge((byte) -1);
					break;
				case 6: 	actAtom.setCharge((byte) -2);
					break;
				case 7: 	actAtom.setCharge((byte) -3);
					break;
				default:	actAtom.setCharge((byte) 0);
					break;
			}
			
			tag=tagTokenizer.nextToken();
			switch (Convert.str2int(tag)) {
			     	
				case 1:
					actAtom.setStereo(Atom_t.STEREO_ODD);
					break;
				case 2:
			     	actAtom.setStereo(Atom_t.STEREO_EVEN);
			     	break;
			    case 3:
			     	actAtom.setStereo(Atom_t.STEREO_EITHER);
			     	break;
			    default:
			     	actAtom.setStereo(Atom_t.STEREO_NONE);
			     	break;
			    }
		        			
		         tag=tagTokenizer.nextToken();
		         valences = Convert.str2int(tag);
		         // The hydrogen field stores count plus one, so 0 leaves it unset and e.g. 3 fixes
		         // 2 hydrogens.
		         if ( valences !=0 ) actAtom.setFixHydrogens((byte) (valences-1));
		         // Skips one field so that the next token read is the valence field.
		         tagTokenizer.nextToken();
		         tag = tagTokenizer.nextToken();
		         valences = Convert.str2int(tag);
		         if ( valences != 0 ) actAtom.setFixValence((byte) valences);
		}
				     
		/* 
		* read bond block
		*/
		for ( i=0; i < nbnds ; ++i ){
		    line = lReader.readLine();
		    if ( line == null ) throw new MolfileException("Unexpected eof at begin of bond block");
			tagTokenizer = new StringTokenizer(line);
		    			
			tag = tagTokenizer.nextToken();
		    // Like the counts line, a token longer than three characters packs both atom numbers,
		    // e.g. "1002" gives from 1 and to 2.
		    from = to = atomno = Convert.str2int(tag);
		     
		    if ( tag.length() > 3 ){
		     	from = atomno / 1000;
		     	to = atomno - (1000 * from);
		    } else{
		     	tag = tagTokenizer.nextToken();
		     	to = Convert.str2int(tag);
		    }
		  
		    tag = tagTokenizer.nextToken();
	    	
	    	// Unknown bond type codes fall back to a single bond instead of failing.
	    	switch ((byte) Convert.str2int(tag)) {
	    		case 1:
	    			type = Bond_t.SINGLE_BOND;
	    			break;
	    		case 2:		 
	    			type = Bond_t.DOUBLE_BOND;
	    			break;
			    case 3:		 
			     	type = Bond_t.TRIPLE_BOND;
			     	break;
			    case 4:		 
			     	type = Bond_t.AROMATIC_BOND;
			     	break;
			    default:			 
			     	type = Bond_t.SINGLE_BOND;
			     	break;
		    }
	    	// ***************
		    // read bond topology
		    // ***************
			tag = tagTokenizer.nextToken();
	    	
	    	// Stereo code 1 means wedge down and 6 means wedge up; anything else is a plain bond.
	    	switch  (Convert.str2int(tag)){
			    case 1:		 
			     	attr = Bond_t.WEDGE_DOWN;
			     	break;
		   		case 6:	 
		   			attr = Bond_t.WEDGE_UP;	 
		   			break;
			    default:
			     	attr = Bond_t.NORMAL_BOND;
			     	break;
		   }
		   	/* 
		   	* check if stereochemical configuration is defined
		   	*/
		    if ( tagTokenizer.hasMoreTokens() ){
		     	tag = tagTokenizer.nextToken();
		   		switch (Convert.str2int(tag)) {
				     case 2:  
				     	attr = Bond_t.LEFT_BOND;
					    break;
				     case 3:		 
				     	attr = Bond_t.RIGHT_BOND;
				     	break;
						default:	break;		
		     	}
		    }
			
		    // File atom numbers are 1-based while getAtom is 0-based, hence the -1.
		    actBond = mCT.connectAtoms(mCT.getAtom(from-1),mCT.getAtom(to-1), (byte) (type));
		    actBond.setAttr( (byte) (attr));
		}
		     
		    /*  Scale the coordinates so that the first bond
		    *   gets a length of 40 internal units
		    */
 		if ( nbnds > 0 ){
 			fbond = mCT.getBond(0);
 			// Uses uid-1 as an index into the raw coordinate arrays, which relies on uids matching
 			// the 1-based order in which atoms were added.
 			i=fbond.atom1.getUid()-1;
 			j=fbond.atom2.getUid()-1;
 			molScale = (float) Math.sqrt((atomX[i] - atomX[j]) * (atomX[i] - atomX[j]) + 
 						   (atomY[i] - atomY[j]) * (atomY[i] - atomY[j]) + 
 						   (atomZ[i] - atomZ[j]) * (atomZ[i] - atomZ[j]));
			// Guards against dividing by zero when the first bond's two atoms share a position;
			// coordinates then become very large instead of infinite.
			if (molScale == 0.0) molScale =0.000001f;
		}
		// Without bonds the scale stays 1, so one file unit is 40 internal units.
		for ( atom=0; atom < natms; atom++){
	    	actAtom = mCT.getAtom(atom);
			// For example, with a first bond 1.54 long, an atom at x = 0.77 gets x =
			// BOND_LENGTH/2, truncated to an int.
			actAtom.x = (int) ((atomX[atom] / molScale) * MolCT_t.BOND_LENGTH);
			actAtom.y = (int) ((atomY[atom] / molScale) * MolCT_t.BOND_LENGTH);
			actAtom.z = (int) ((atomZ[atom] / molScale) * MolCT_t.BOND_LENGTH);
		}
		     
		/* 
		* read properties block
		*/
		while ( true ){
		    line = lReader.readLine();
		   	// End of input is only an error before "M  END"; after it, end of input simply ends
		   	// the entry, as for a single molfile without "$$$$".
		   	if ( line == null && !endFound ) throw new MolfileException("Unexpected eof at begin of properties block");
		   	if (line != null){ 
		   		// Blank lines get an empty tag so that they fall through without a tokenizer call.
		   		if ( line.equals("") ) tag = ""; 
		   		else{
		   			tagTokenizer = new StringTokenizer(line);
		   			tag = tagTokenizer.nextToken();
		   		}
		   	}
		    
			// "$$$$" ends the entry and leaves lReader at the start of the next one; lines not
			// starting with "M" are ignored.
			if ( line == null || tag.equals("$$$$") ) break;
			if ( tag.equals("M") ){
			 	
			 	tag = tagTokenizer.nextToken();		 
		     	/* end of property block */
				if ( tag.equals("END") ){
				    endFound = true;
					// Reading continues after END, so that any lines up to "$$$$" are consumed and
					// the next readNext starts on a header.
					continue;
				  }
		     
		    	/* charged atoms */
		    	if  ( tag.equals("CHG") ){
		        	tag = tagTokenizer.nextToken();
					count = Convert.str2int(tag);
					for (j=0; j < count; ++j){
				 		tag  = tagTokenizer.nextToken();
			     		atomno = Convert.str2int( tag);
						tag  = tagTokenizer.nextToken();
						charge = Convert.str2int( tag);
						mCT.getAtom(atomno-1).setCharge( (byte)charge);
					}
				continue;
				}
				
				/* isotope adjustment */
				if  ( tag.equals("ISO") ){
					tag = tagTokenizer.nextToken();
					count = Convert.str2int(tag);
					for (j=0; j < count; ++j){
			     		tag = tagTokenizer.nextToken();
			     		atomno = Convert.str2int( tag);
			     		tag = tagTokenizer.nextToken();
			     		iso = Convert.str2int( tag);
			     		actAtom =  mCT.getAtom(atomno-1);
					 	actAtom.setIsotope( (byte) (iso));
					}
				continue;
				}
		
				/* radicals */
				if  ( tag.equals("RAD") ){
			 		tag = tagTokenizer.nextToken();
					count = Convert.str2int(tag);
					for (j=0; j < count; ++j){
						tag = tagTokenizer.nextToken();
						atomno = Convert.str2int( tag);
						tag = tagTokenizer.nextToken();
						rad = Convert.str2int( tag);
						actAtom= mCT.getAtom(atomno-1);
						
							// RAD code 1 is stored as BIRADICAL and 2 as RADICAL; any other code
							// clears the radical.
							switch (rad) {
					        case 1: actAtom.setRadical(Atom_t.BIRADICAL);		 
					          break;
					        case 2: actAtom.setRadical(Atom_t.RADICAL);		 
					          break;
					        default: actAtom.setRadical(Atom_t.NORADICAL);		 
					          break;
			        		}
						}
				continue;
				}
		
				/* superatom types */
				if  ( tag.equals("STY") && readSAs ) {
					tag = tagTokenizer.nextToken();
					tokenCount = Convert.str2int(tag);
					for (j=i=0; i < tokenCount; ++i){
						tag = tagTokenizer.nextToken();
						tag = tagTokenizer.nextToken();
						if ( tag.equals("SUP") ) j++;
					  	}
					// Set number of SAs
					if (j > 0) nSA += j;
				continue;
				}
		
				/* superatom atom lists */
				if  ( tag.equals("SAL") && readSAs ) {
				 	// Allocate memory for atom block table
				 	if (saBlocks == null) {
				 		saBlocks  = new int[nSA];
				 		saFstAtom = new int[nSA];
				 		}
					saBlocks[nAL] = Convert.str2int(tagTokenizer.nextToken());
					tag=tagTokenizer.nextToken();
					tokenCount = Convert.str2int( tag);
					for (j=0; j < tokenCount; ++j){
						tag = tagTokenizer.nextToken();
						atomno = Convert.str2int( tag);
						// The first listed atom is remembered as the one that will stand for the
						// whole group.
						if ( j==0 ) saFstAtom[nAL]=atomno;
						// Every listed atom, the first one included, is marked for deletion; an
						// SMT line later gives the first atom a group type, which keeps it.
						mCT.getAtom(atomno-1).atomic_no=Atom_t.ANY_SA_ATOM; 
						}
					nAL++;
				continue;
				}
		
				/* abbreviation of NO2, COOH and Ph groups */
				if  ( tag.equals("SMT") && readSAs ) {
					// The SMT id is matched against the block ids from SAL lines; fstAtom stays 0
					// when no SAL line had that id, since atom numbers start at 1.
					saId = Convert.str2int(tagTokenizer.nextToken());
					fstAtom = 0;
					for (j=0; j < nSA; ++j)
						if ( saBlocks[j]==saId ) {
							fstAtom = saFstAtom[j];
							break;
						}
					if ( fstAtom == 0 ) throw new MolfileException("Incomplete super atom information");
					actAtom = mCT.getAtom(fstAtom-1);
					tag = tagTokenizer.nextToken();
					if ( tag.equals("NO2") ) 		actAtom.atomic_no = Atom_t.NO2;
				    else if ( tag.equals("COOH") )  actAtom.atomic_no = Atom_t.COOH;
					else if ( tag.equals("Ph") )    actAtom.atomic_no = Atom_t.PH;
				    else actAtom.atomic_no = Atom_t.UNKNOWN_SA;
				continue;
				}
			}
		}
	        	
		/*
		* delete the atoms listed in the superatom atom lists
		*/
		if ( nSA > 0 && readSAs ) {
			// Each counted SUP superatom needs exactly one SAL line.
			if ( nSA != nAL ) throw new MolfileException("Incomplete super atom information   nSA: "+nSA+"   nAL:"+nAL);
			// Goes backwards from the last atom, so that deleting an atom does not move atoms that
			// are still to be visited.
			for ( j=natms; j > 0;  --j ){
				actAtom = mCT.getAtom(j-1);
				if ( actAtom.atomic_no == Atom_t.ANY_SA_ATOM )
					mCT.deleteAtom(actAtom);
				}
			}
		
		return(mCT);
	}
	
	
	/** 
	* Copies the entries firstEntry up to lastEntry of an SD file to another file 
	* @param inpFileName The path to the input file
	* @param outFileName The path to the output file
	* @param firstEntry first entry to copy
	* @param lastEntry last entry to copy
	*/
	public static String rewrite(String inpFileName, String outFileName, 
								 int firstEntry, int lastEntry){
		
		// Entries are numbered from 1 and counted by their "$$$$" lines; a line belongs to entry
		// eCount until its terminator is read.
		int eCount=1;
		String retCode = "Molfile.rewite terminated";
		FileReader fr;
		BufferedReader br=null;
		BufferedWriter bw=null;
		String line;
		int eEntries = lastEntry;
		LineNumberReader lnr;
		
		try{
			fr = new FileReader(inpFileName);
			br = new BufferedReader(fr);
			lnr = new LineNumberReader(br);
			
			FileWriter fw = new FileWriter(outFileName);
			bw = new BufferedWriter(fw);
			
			// For example, with firstEntry 2 and lastEntry 3, the lines of entry 1 are skipped,
			// and the loop ends once the third "$$$$" raises eCount to 4.
			while ( eCount <= eEntries  ){
				line = lnr.readLine();
				if ( line == null ){
					// Running out of input before lastEntry is reported in the returned text, but
					// the lines already written are kept.
					retCode = "Error unexpected EOF";
					break;
				}
				if ( eCount >= firstEntry ){
					bw.write(line);
					bw.write(SYSTEM_NL);
				}
				if ( line.equals("$$$$")) eCount++;
			}
		} 
		catch (Exception e){ retCode=("Exception: "+e);}
		finally{
			try{ br.close(); } catch (Exception e){ System.out.println(e);}
			try{ bw.close(); } catch (Exception e){ System.out.println(e);}
		}
		return retCode;
		}
		
	
	/**
	 * Counts the entries of an SD file, stopping early once more than limit entries are seen; 0 or
	 * less means no limit. Because the count stops only when it exceeds the limit, a larger file
	 * with limit 10 gives 11. Any exception is printed and gives 0.
	 */
	public static int countToLimit(String pathName, int limit){
	
		Info_t lfInfo = new Info_t();
		int cnt;
		FileReader fr;
		BufferedReader br=null;
		
		try{
			fr = new FileReader(pathName);
			br = new BufferedReader(fr);
			
			lfInfo.limit = limit;
			// isfirst false skips the header and dimension check, so only entry counting runs.
			Molfile.getInformation (lfInfo, br, SYSTEM_NL,false);
			
			cnt = lfInfo.entries;
			
			br.close();
			return cnt;
		} catch (Exception e){System.out.println(e);}
		finally {
			try { if (br != null) br.close(); } catch (IOException e) { }
		}
		
		return 0;
	
	}
	
	public static void getInformation(Info_t info, InputStream inp,String nl) throws IOException, MolfileException{
		Molfile.getInformation ( info, new InputStreamReader(inp), nl ,true);
	}
	
	public static void getInformation(Info_t info, Reader rd,String nl) throws IOException, MolfileException{
		Molfile.getInformation ( info, rd, nl ,true);
	}
	
	/**
	 * With isfirst true, the first entry's header and counts are parsed and info.dimensions is set
	 * from its first atoms before counting starts. Counting adds to info.entries and does not
	 * reset it, and it reads through to the end of the input unless info.limit stops it.
	 */
	public static void getInformation(Info_t info, Reader rdr ,String nl , boolean isfirst) throws IOException, MolfileException{
	 	
	 	LineNumberReader lnr = null;
        int atom, bcStrength;
     	String line,tag,line1,line2;
     	StringTokenizer tagTokenizer;
		
		if ( nl.equals(SYSTEM_NL) ) {
			lnr = new LineNumberReader(rdr);
		}
		else{
	    	 System.out.println("GeneralLineNumberReader was removed!");
	    	 lnr = new LineNumberReader(rdr);
	    }

	if ( isfirst ) {
	         line1 = lnr.readLine();
		     line2 = lnr.readLine();
		     line = lnr.readLine();
			   if ( line1 == null || line2 == null || line == null )
			   throw new MolfileException("Unexpected eof at begin of header", lnr.getLineNumber());
	            
			
			    line = lnr.readLine();
			   if ( line == null ) throw new MolfileException("Unexpected eof at begin of molecule", lnr.getLineNumber());
		           tagTokenizer = new StringTokenizer(line);
	   		   tag = tagTokenizer.nextToken();
			   // Same packed-counts rule as readNext: a token over three characters holds
			   // atoms/1000 and bonds%1000.
			   atom=bcStrength=Convert.str2int(tag);
			   if ( tag.length() > 3 ){
			    	atom = bcStrength / 1000;
			    	bcStrength = bcStrength - (1000 * atom);
			   		}
				else {
		     	        tag = tagTokenizer.nextToken();
		        	    bcStrength = Convert.str2int(tag);
				 	}

		        if ( atom > MAX_ATOMS || bcStrength > MAX_ATOMS )
              	    	throw new MolfileException("Too many atoms or bonds to read molecule");
				     
			   /* check if coordinates are present by 2D or more dimensions */
		            if ( atom == 1) info.dimensions = 1;
		            else{
		                 float xc,yc,zc;
			             line = lnr.readLine();
		                 if ( line == null ) throw new MolfileException("Unexpected eof at begin of atom block");
		                 tagTokenizer = new StringTokenizer(line);
		                 xc = Convert.str2float(tagTokenizer.nextToken());
		                 yc = Convert.str2float(tagTokenizer.nextToken());
		                 zc = Convert.str2float(tagTokenizer.nextToken());
			             line = lnr.readLine();
		                 if ( line == null ) throw new MolfileException("Unexpected eof at begin of atom block");
			             tagTokenizer = new StringTokenizer(line);
		                 xc -= Convert.str2float(tagTokenizer.nextToken());
		                 yc -= Convert.str2float(tagTokenizer.nextToken());
		                 zc -= Convert.str2float(tagTokenizer.nextToken());

		                 if ( zc != 0.0f ) info.dimensions = 3;
		                 else if ( xc == 0.0f && yc == 0.0f ) info.dimensions = 0;
		                 else info.dimensions = 2;
				    }
		             
		}
		/* 
		* count the entries up to the limit
		*/
			  boolean endMolFound = false;
	          while ( true ){
		          line = lnr.readLine();
		          
		          if ( line == null ) break;
				  // Entries are counted by their "$$$$" terminator lines, so a single molfile
				  // without one would count as 0.
				  if ( line.equals("$$$$") )
				  	info.entries++;
				  else if ( line.equals("M  END") || line.equals("M END"))
				  	endMolFound = true;
				  if ( info.limit > 0 && info.entries > info.limit ) break;
		          }
		       
			  // A single molfile has no "$$$$" but does have "M  END", so it is counted as one
			  // entry.
			  if ( endMolFound && info.entries == 0 )
			  	info.entries = 1;

	
	}
	
	
	/*
	* Write Ctab block
	*/
	
	public static void write(MolCT_t pMCT,String nl,OutputStream os) throws IOException, MolfileException{
	
		// Both convenience overloads close the writer when done; for this one,
		// OutputStreamWriter.close also closes os.
		Molfile.write( pMCT,nl, new OutputStreamWriter(os),false); 
	}
	
	public static void write(MolCT_t pMCT,String nl,Writer w) throws IOException, MolfileException{
		Molfile.write( pMCT,nl, w,false);
	}
		
		
	/**
	 * Writes one molfile entry and closes w at the end. The molecule is deep-cloned first, so
	 * expanding its superatoms does not change pMCT. Coordinates are divided by BOND_LENGTH, so a
	 * molecule read from a file comes back with its first bond 1.0 long, not in its original
	 * units.
	 */
	public static void write(MolCT_t pMCT,String nl,Writer w,boolean writeSs) 
	throws IOException, MolfileException {
		
		int i, count, mCount, actBlockSize, atomno, charge, isotope, nSA=0;
		int chg_char, st_char, bt_char, ba_char, to_char, rad_char;
		long entryNumber=1l;
		SuperAtom_t molSA=null;
		MolCT_t  tmpMol;
		Atom_t     actAtom;
		Bond_t     actBond;
		
		if ( w == null ) throw new MolfileException("Can't write molfile (writer == null)");
		
		tmpMol = (MolCT_t) pMCT.deepClone();
		
		//write Entry
		w.write("Entry " + entryNumber + nl );
		
		// Fixed program/date header line; the comment line after it is left empty.
		w.write("Pp JUME     " + Convert.shortDate()+"2D 1   1.00000     0.00000     0"+nl);
		w.write(nl);
		 
		int numSuperAtoms = tmpMol.getNumSuperAtoms();
		if ( numSuperAtoms > 0) {
			molSA = new SuperAtom_t(numSuperAtoms);
			molSA.expand(tmpMol, numSuperAtoms);
			}
		
		/* count atoms and bonds */
		count = tmpMol.getNumAtoms();
		int num_bonds = tmpMol.getNumBonds();
		// The counts line is written before the size check below, so on failure a partial header
		// has already reached w.
		w.write(Convert.int2fixStrR(count,3," ")+Convert.int2fixStrR(num_bonds,3," ")+"  0  0  0  0  0  0  0  0  0 V2000"+nl);
		
		/*
		 * Allocated memory should match in read and write methods
		 */
		 if ( count > MAX_ATOMS || num_bonds > MAX_ATOMS ){
		 	throw new MolfileException("Too many atoms or bonds to write molecule");
		 }

		for ( i=0; i < count; ++i ){
		     actAtom = tmpMol.getAtom(i);
		     
			 /* charges */
		     charge = actAtom.getCharge();
			 isotope=actAtom.getIsotope();
			 // Same -3..4 mass difference range as readNext, so values outside it are written as
			 // 0.
			 if ( isotope < -3 || isotope > 4 ) isotope = 0;
			 
			 // Inverse of the read mapping: +3..+1 become codes 1..3 and -1..-3 become 5..7; other
			 // charges, such as 4, are written as 0.
			 switch (charge) {
		        case 3:  chg_char=1; break;
		        case 2:  chg_char=2; break;
		        case 1:  chg_char=3; break;
		        case -1: chg_char=5; break;
		        case -2: chg_char=6; break;
		        case -3: chg_char=7; break;
		        default: chg_char=0; break;
		      }

			 w.write( Convert.float2fixStrR((float)actAtom.x / MolCT_t.BOND_LENGTH, 10, 4)+ 
				       Convert.float2fixStrR((float)actAtom.y / MolCT_t.BOND_LENGTH, 10, 4)+ 
				       Convert.float2fixStrR((float)actAtom.z / MolCT_t.BOND_LENGTH, 10, 4)+ " "+  
				       Convert.str2fixStrL(actAtom.getSymbol(), 3," ")+Convert.int2fixStrR(isotope, 2, " ") + 
				       Convert.int2fixStrR(chg_char, 3, " ")
				         );

		     
			switch (actAtom.getStereo()) {
	        case Atom_t.STEREO_ODD:  st_char=1; break;
	        case Atom_t.STEREO_EVEN:  st_char=2; break;
	        case Atom_t.STEREO_EITHER:  st_char=3; break;
	        default: st_char=0; break;
		      }
		       
			w.write( Convert.int2fixStrR(st_char, 3," ") + "  0  0  0  0  0  0  0  0  0" );
			w.write( nl);
			}

		for ( i=0; i < num_bonds; ++i ){
		     actBond = tmpMol.getBond(i);
		           
				 /* bond type */
		     switch (actBond.bond_type) {
		        case Bond_t.SINGLE_BOND:  bt_char=1; break;
		        case Bond_t.DOUBLE_BOND:  bt_char=2; break;
		        case Bond_t.TRIPLE_BOND:  bt_char=3; break;
		        case Bond_t.AROMATIC_BOND:  bt_char=4; break;
		        default: bt_char=1; break;
		       }

				 /* bond stereochemistry */
		     switch (actBond.bond_attr) {
	        // bond_attr holds a single value, so a bond gets either a LEFT/RIGHT code or a wedge
	        // code, never both.
	        case Bond_t.LEFT_BOND:  ba_char=2; break;
	        case Bond_t.RIGHT_BOND:  ba_char=3; break;
	        default: ba_char=0; break;
		      }

		     switch (actBond.bond_attr) {
	        case Bond_t.WEDGE_UP:  to_char=6; break;
	        case Bond_t.WEDGE_DOWN:  to_char=1; break;
	        default: to_char=0; break;
		       }

			 // Atom numbers come from uid, which relies on uids matching the atoms' 1-based order
			 // in tmpMol after superatom expansion.
			 w.write( Convert.int2fixStrR(actBond.atom1.uid, 3," ") + // atom1no
			   Convert.int2fixStrR(actBond.atom2.uid, 3," ") +
			   Convert.int2fixStrR(bt_char, 3," ") +
			   Convert.int2fixStrR(to_char, 3," ") +
			   Convert.int2fixStrR(ba_char, 3," ") +
			   nl);
		}

		 /*
	      * check if some atoms have charge adjustment and write them
	      * to the molfile
	      */
	     mCount=count=0;
	     for ( i=0; i < tmpMol.getNumAtoms(); ++i ){
		     actAtom = tmpMol.getAtom(i);
		     if ( actAtom.getCharge() != 0  )  mCount++;
	     }
		 count=mCount;
		 // More than MAX_PROPERTIES charged atoms throws an exception and is not split over
		 // several CHG lines; ISO and RAD below work the same way.
		 if ( mCount > MAX_PROPERTIES ){ 
	     	throw new MolfileException("Too many charged atoms in molecule (maximum is 8)");
	     }
		 
		 if ( count > 0 ){
		 	w.write("M  CHG" + Convert.int2fixStrR(count,3," "));

		 	for ( i=0; i < tmpMol.getNumAtoms(); ++i ){
				 actAtom = tmpMol.getAtom(i);
				 if ( actAtom.getCharge() != 0  )  
				 	w.write(Convert.int2fixStrR(actAtom.uid,3," ")+ Convert.int2fixStrR(actAtom.getCharge(),3," "));
			 }
			 
		    w.write(nl);
		 }

	     /*
	      * check if some atoms have isotope adjustment and write them
	      * to the molfile
	      */
	       mCount=count=0;
	       for ( i=0; i < tmpMol.getNumAtoms(); ++i ){
		       actAtom = tmpMol.getAtom(i);
		       if ( actAtom.getIsotope() != 0 ) mCount++;
		     }
		       
		    count=mCount;
		    if ( mCount > MAX_PROPERTIES ){ 
	     		throw new MolfileException("Too many isotopes in molecule (maximum is 8)");
		       }
		    if ( count > 0 ){
		    w.write("M  ISO" + Convert.int2fixStrR(count, 3," "));
		   
		    for ( i=0; i < tmpMol.getNumAtoms(); ++i ){
				actAtom = tmpMol.getAtom(i);
				if ( actAtom.getIsotope() != 0 )  {
						w.write(Convert.int2fixStrR(actAtom.uid,3," ")
					     + Convert.int2fixStrR(actAtom.getIsotope(),3," "));
						}
			 }
			 w.write(nl);
		     }

	     /*
	      * check if some atoms have radical adjustment and write them
	      * to the molfile
	      */
	     mCount=count=0;
	     for ( i=0; i < tmpMol.getNumAtoms(); ++i ){
		     actAtom = tmpMol.getAtom(i);
		     if (actAtom.getRadical() != 0)  mCount++;
		     }
			 
			 count=mCount;
			 if ( mCount > MAX_PROPERTIES ){ 
			     	throw new MolfileException("Too many radicals in molecule (maximum is 8)");
			       }
			 if ( count > 0 ){
			 	w.write("M  RAD" + Convert.int2fixStrR(count, 3, " "));
			   
			 for ( i=0; i < tmpMol.getNumAtoms(); ++i ){
				actAtom = tmpMol.getAtom(i);
				if ( actAtom.getRadical() != 0 )  {
					// Inverse of the read mapping: RADICAL is written as 2 and BIRADICAL as 1.
					switch (actAtom.getRadical()) {
						case Atom_t.RADICAL:		 rad_char=2;
							break;
						case Atom_t.BIRADICAL:		 rad_char=1;
							break;
						default:		 		 rad_char=0;
							break;
						  }
					w.write(Convert.int2fixStrR(actAtom.uid,3," ") + 
						      Convert.int2fixStrR(rad_char,3," "));
					 }
				}
		    w.write(nl);
			}

	      

	     /*
	      * Add Super atoms information, at most 8 per STY line
	      */
		 if ( numSuperAtoms > 0 ) {
	     	// Splits the superatom indices into STY lines of at most MAX_PROPERTIES. For example,
	     	// 10 superatoms give one line with count 8 for indices 1..8, then one with count 2 for
	     	// 9..10; mCount keeps the first index of each line.
	     	actBlockSize = numSuperAtoms;
	     	mCount = 0;
		 	while ( actBlockSize > 0 ){
				w.write("M  STY");
				if ( actBlockSize > MAX_PROPERTIES ) nSA += MAX_PROPERTIES;
				else nSA += actBlockSize;
				w.write(Convert.int2fixStrR(nSA - mCount,3," "));
				for ( i = mCount; i < nSA; i++ ) {
					w.write(Convert.int2fixStrR(i+1,4," ") + " SUP");
					actBlockSize--;
					}
				mCount = nSA;
				w.write(nl);
				}
			}

		 if ( numSuperAtoms > 0 ) {
		 	for ( i = 0; i < numSuperAtoms; i++ ) {
		 		w.write("M  SAL"+Convert.int2fixStrR(i+1,4," "));
			   	// atomLists is flat with stride SuperAtom_t.LIST: slot 0 of each block holds the
			   	// count and the atom numbers follow it; bondLists below uses the same layout.
			   	atomno = molSA.atomLists[i*SuperAtom_t.LIST];
		 		w.write(Convert.int2fixStrR(atomno,3," "));
		 		for ( mCount = 0; mCount < atomno; mCount++ )
		 			w.write(Convert.int2fixStrR(molSA.atomLists[i*SuperAtom_t.LIST + 1 + mCount],4," "));
		 		w.write(nl);
		 		}

		 	for ( i = 0; i < numSuperAtoms; i++ ) {
		 		w.write("M  SBL"+Convert.int2fixStrR(i+1,4," "));
		 		atomno = molSA.bondLists[i*SuperAtom_t.LIST];
		 		w.write(Convert.int2fixStrR(atomno,3," "));
		 		for ( mCount = 0; mCount < atomno; mCount++ )
		 			w.write(Convert.int2fixStrR(molSA.bondLists[i*SuperAtom_t.LIST + 1 + mCount],4," "));
		 		w.write(nl);
		 		}
		 	
		 	for ( i = 0; i < numSuperAtoms; i++ ) w.write( 
		 		"M  SMT"+Convert.int2fixStrR(i+1,4," ")+" "+molSA.names[i]+ nl);

		 	for ( i = 0; i < numSuperAtoms; i++ ) {
		 		w.write("M  SBV"+Convert.int2fixStrR(i+1,4," "));
		 		w.write(Convert.int2fixStrR( molSA.cnctBonds[i],4," "));
		 		// The connection vector is divided by BOND_LENGTH, like the atom coordinates, so
		 		// that it is in file units.
		 		w.write(Convert.float2fixStrR(molSA.xVector[i]/(float)MolCT_t.BOND_LENGTH, 10,4) );
		 		w.write(Convert.float2fixStrR(molSA.yVector[i]/(float)MolCT_t.BOND_LENGTH, 10,4)+ nl);
		 		}
		 	}
	      
	     w.write("M  END"+nl);
	     // Closes the caller's writer, so it cannot be used to write further SD entries after this
	     // call.
	     w.close();
	     }
}
