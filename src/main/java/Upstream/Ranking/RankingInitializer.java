package Upstream.Ranking;

import Upstream.Utilities.Native;

import javax.swing.JFrame;

public class RankingInitializer
{
	boolean calcNMR_loaded = Native.initJNI("CompareNMR");
	boolean analNMR_loaded = Native.initJNI("AnalyzeNMR");
	boolean calcKow_loaded = Native.initJNI("TLogP");
	boolean calcIR_loaded  = Native.initJNI("IRCheck");
	boolean calcMS_loaded  = Native.initJNI("MSCheck");

	/*
	 * Public methods
	 */
	public int getMethods() {
		int methods = 0;
		if (calcNMR_loaded)
			methods += 2;	/* H-NMR & C-NMR */
		if (calcKow_loaded)
			methods += 1;	/* LogKow */
		if (calcIR_loaded)
			methods += 1;	/* IR */
		if (calcMS_loaded)
			methods += 1;	/* MS */
		return methods;
	}

	public void showRes(JFrame parent_frm, String input, String output,
						char tech) {
		short ranking_tech = RankingData.LOG_KOW;

		RankingData rank_data = new RankingData(parent_frm,ranking_tech);
		if (tech == '\u0001')
			rank_data.sort_res = false;
		else if (tech == '\u0002')
			rank_data.target_val = -1000.0F;
		else
			rank_data.target_val = 1000.0F;

		rank_data.input = input;
		rank_data.output = output;
		rank_data.show_prog = false;
		rank_data.err_in_frt = false;
		rank_data.low_qual_mix = true;
		RankingThread thrd = new RankingThread(rank_data);
		thrd.start();
	}

}
