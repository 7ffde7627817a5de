/*
 * Holds the settings and parsed results of one ranking run. The constructor fixes the file
 * extension, label prefix and title from the technique. Callers then set the package fields before
 * read parses the ranking file, one line per entry, into quality codes, sortable scores and
 * display texts. Returned strings starting with "Error" signal failure to the caller.
 */
package Upstream.Ranking;

import Upstream.Utilities.Convert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.swing.JFrame;

class RankingData
{
	final static String GLOB_STR	= "Global";
	final static String DEF_STR		= "Default";
	final static String DATA_KOW	= "Data";
	final static String DATA_IR		= "IRData";

	/* Supported Ranking Technics */
	final static short H_NMR		= 0;	/* Proton NMR */
	final static short C_NMR_OFF	= 1;	/* 13C NMR, offset value */
	final static short C_NMR_APT	= 2;	/* 13C NMR, APT */
	final static short C_NMR_BRB	= 3;	/* 13C NMR, with broad band dec */
	final static short ANY_NMR	= 4;	/* NMR, any type */
	final static short LOG_KOW	= 5;
	final static short IR_SPEC	= 6;
	final static short MS_SPEC	= 7;

	/**
	 * Score offsets: WARN_1 or WARN_2 are added for warnings, ERROR_3 or ERROR_4 replace the score
	 * for hard errors, and LOW_QUAL is subtracted for poor quality.
	 */
	final static float LOW_QUAL = 200.0F;
	final static float WARN_1	= 400.0F;
	final static float WARN_2	= 800.0F;
	final static float ERROR_3	= 1000.0F;
	final static float ERROR_4	= 2000.0F;

	/* Settings */
	short tech;
	String ext = null;
	JFrame parent_frm = null;
	String input = null;
	String output = null;
	String target = null;
	String model = null;
	String fix_txt = null;
	String title = null;
	short cnmr_tech = H_NMR;
	short[] nucArr = null;
	short[] patArr = null;
	float[] shiftArr = null;
	float target_val = 0.0F;
	boolean sort_res = true;
	boolean show_prog = true;
	boolean err_in_frt = false;
	boolean low_qual_mix = false;
	boolean warn_at_end = false;
	boolean remove = false;
	/* Intern data */
	byte[] qual_arr = null;
	int[] ind_arr = null;
	float[] res_arr = null;
	String[] txt_arr = null;


	RankingData(JFrame parent, short technique) {
		tech = technique;
		parent_frm = parent;
		switch (tech) {
		case H_NMR		:
			ext = ".hrk";
			fix_txt = "mean dev ";
			title = "H1-NMR Ranking";
			break;
		case C_NMR_OFF	:
		case C_NMR_APT	:
		case C_NMR_BRB	:
			ext = ".crk";
			fix_txt = "mean dev ";
			title = "C13-NMR Ranking";
			break;
		case ANY_NMR	:
			ext = "";     /* no extension needed */
			fix_txt = "mean dev ";
			title = "NMR Ranking";
			break;
		case LOG_KOW	:
			ext = ".krk";
			fix_txt = "log Kow ";
			title = "Log Kow Ranking";
			break;
		case IR_SPEC	:
			ext = ".irk";
			fix_txt = "corr coeff ";
			title = "IR Ranking";
			break;
		case MS_SPEC	:
			ext = ".mrk";
			fix_txt = "corr coeff ";
			title = "MS Ranking";
			break;
		default			:
			ext = ".???";
			fix_txt = "? ";
			title = "Unknown Ranking";
			break;
		}
	}

	/* public methods */
	public String read(int no_of_entries) {

		int idx = 0;

		qual_arr = new byte[no_of_entries];
		txt_arr = new String[no_of_entries];
		res_arr = new float[no_of_entries];
		// Without a ranking file the arrays stay zero-filled or null, and the method still reports
		// success.
		if (new File(output).exists()) {
			BufferedReader br = null;
			try {
				InputStreamReader ir = new FileReader(output);
				br = new BufferedReader(ir);
				String line;
				while ((line = br.readLine()) != null) {
					StringTokenizer tok = new StringTokenizer(line);
					if (tok.countTokens() < 2)
						return "Error: Not enough values in ranking file "
								+ output;
					String str = tok.nextToken();
					if (Convert.str_no_int(str))
						return "Error: Invalid code value in ranking file "
								+ output;
					// The code packs quality in the units digit and the error level in the tens:
					// 23 gives quality 3 and error 2, while codes below 10 carry no error.
					byte code = (byte)Convert.str2int(str);
					byte qual;
					byte err;
					if (code < 10) {
						qual = code;
						err = 0;
					} else {
						qual = (byte)(code % 10);
						err = (byte)(code / 10);
					}
					qual_arr[idx] = qual;
					if (err > 2) {
						float warn = ERROR_4;
						if (err == 3)
							warn = ERROR_3;
						if (err_in_frt)
							warn = -warn;
						// Error entries get a fixed score plus idx/10000, which keeps them in file
						// order among equals: error 4 at index 7 gives 2000.0007, or -1999.9993
						// with err_in_frt.
						res_arr[idx] = warn + idx/10000.0F;
						txt_arr[idx] = line.substring(3); /* skip error code */
					} else {
						float warn = 0.0F;
						if ((err != 0) && warn_at_end) {
							warn = WARN_2;
							if (err == 1)
								warn = WARN_1;
						}
						str = tok.nextToken();
						if (Convert.str_no_float(str))
							return "Error: Invalid result value in ranking file "
								+ output;
						res_arr[idx] = Convert.str2float(str);
						// The raw value is converted so a closer match gives a smaller score:
						// LOG_KOW uses the distance to target_val, and IR uses 1 minus the
						// correlation.
						if (tech == LOG_KOW)
							res_arr[idx] = Math.abs(target_val - res_arr[idx]);
						else if (tech == IR_SPEC)
							res_arr[idx] = 1.0F - res_arr[idx];
						res_arr[idx] += warn;
						// substring assumes the code is followed by exactly one separator
						// character, so a two-digit code is skipped with three characters and a
						// one-digit code with two.
						if (err > 0)
							txt_arr[idx] = fix_txt + line.substring(3);
						else
							txt_arr[idx] = fix_txt + line.substring(2);
					}
					if ((qual > 1) && (!low_qual_mix))
						res_arr[idx] -= LOW_QUAL;
					// Lines beyond no_of_entries are ignored.
					if (++idx >= no_of_entries)
						break;
				}
				br.close();
				ir.close();
			} catch(Exception exc) {
				System.out.println(exc);
				return "Error: Can't read ranking file " + output;
			} finally {
				try { if (br != null) br.close(); } catch (IOException exc) { }
			}
			// One missing entry is tolerated; having fewer than no_of_entries - 1 lines is an
			// error.
			if (idx < (no_of_entries - 1))
				return "Error: Not enough entries in ranking file " + output;
		}

		return "Read complete";
	}

}
