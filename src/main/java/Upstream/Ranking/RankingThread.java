/*
 * Runs one ranking job on its own thread. It makes sure the structure file has an index, and
 * computes the ranking file through a native kernel unless that file is at least as new as the
 * input. It then reads the file through RankingData, optionally sorts it and opens the result
 * window. An optional progress dialog shows the steps and native callbacks, and its Abort button
 * stops the kernel. Each exit path goes through cleanup, which reports messages starting with
 * "Error" or "Calculation stopped", optionally deletes the ranking file and hides the dialog.
 */
package Upstream.Ranking;

import Upstream.JUME.IndexThread;
import Upstream.JUME.StructureDisplay;
import Upstream.Utilities.Convert;
import Upstream.Utilities.GUI;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

class RankingThread extends Thread
{
	/**
	 * Correlation thresholds passed to the IR model kernel.
	 */
	final static float STRU_CORR = 0.90F;
	final static float SPEC_CORR = 0.40F;

	RankingData data = null;
	ProgrDialog prog_dlg = null;

	/**
	 * Set only around native calls, so Abort calls JNIAbortKernel only while a kernel call is in
	 * progress.
	 */
	private boolean kernel_running = false;

	/* native method interfaces */
	public native String JNIUseModel(String model_file,String in_file,
			String out_file,String limit,char sep,char comment);
	public native String JNIUseIRModel(String model_file,float corr_1,
			float corr_2,String in_file,String out_file,
			String trg_file,char sep,char comment);
	public native String JNICompareNMR(String input, String output,
			short cnmr_tech,float[] exl_data,short[] nuclei_arr,
			short[] patterns);
	public native void   JNIAbortKernel();

	/* Constructor */
	RankingThread(RankingData in) {
		data = in;
	}

	/* Methods to overwrite */
	public void run() {
		String result = "No calculations done!";
		if (data.show_prog) {
			prog_dlg = new ProgrDialog(this, data.parent_frm,
											 "Ranking running...");
			GUI.locate(data.parent_frm, prog_dlg, GUI.CENTER);
			prog_dlg.setInfo("Calculation started");
			prog_dlg.show();
		}

		StructureDisplay frame = new StructureDisplay(data.input, 0);
		long num_of_entries = frame.countValidIndex();
		// A count of zero valid index entries means the index must be built first; a count below 1
		// from that build is fatal.
		if (num_of_entries == 0) {
			if (data.show_prog)
				prog_dlg.setInfo("Creating index file");
			num_of_entries = IndexThread.JNICreateIndex(data.input);
			if (num_of_entries < 1) {
				cleanup("Error: Can't create index file");
				return;
			}
		}
		// The ranking file is reused when it is not older than the input; otherwise it is
		// recomputed.
		if (!validRankExists()) {
			if (data.show_prog)
				prog_dlg.setInfo("Creating rank information");
			result = callRankTechnic();
			if ((result.startsWith("Error")) ||
				(result.startsWith("Calculation stopped"))) {
				cleanup(result);
				return;
			}
		}
		if (data.show_prog)
			prog_dlg.setInfo("Reading rank information");
		int num = (int)num_of_entries;
		result = data.read(num);
		if (result.startsWith("Error")) {
			cleanup(result);
			return;
		}
		if (data.sort_res) {
			if (data.show_prog)
				prog_dlg.setInfo("Sorting rank information");
			data.ind_arr = new int[num];
			// The index array holds 1-based entry numbers and is passed to sortFloatArr together
			// with the scores; a nonzero return counts as failure.
			for (int jdx = 0; jdx < num_of_entries; jdx++)
				data.ind_arr[jdx] = jdx + 1;
			int ind = Convert.sortFloatArr(data.res_arr,data.ind_arr,num);
			if (ind != 0) {
				cleanup("Can't sort results!");
				return;
			}
			frame.newFrame(data.parent_frm,data.title + " Result",2,
						   data.txt_arr,data.qual_arr,data.ind_arr);
		} else {
			frame.newFrame(data.parent_frm,data.title + " Result",2,
						   data.txt_arr,data.qual_arr,null);
		}
		cleanup(result);
	}

	/* private methods */
	private void cleanup(String msg) {
		if (msg.startsWith("Error"))
			JOptionPane.showMessageDialog(data.parent_frm, msg,
										  "Ranking Error", 
										  JOptionPane.ERROR_MESSAGE);
		else if (msg.startsWith("Calculation stopped"))
			JOptionPane.showMessageDialog(data.parent_frm, msg,
										  "Ranking", 
										  JOptionPane.WARNING_MESSAGE);
		// With remove set, the ranking file is deleted after every run, so the next run recomputes
		// it.
		if (data.remove) {
			File file = new File(data.output);
			if (file.exists())
				file.delete();
		}
		if (data.show_prog)
			prog_dlg.setVisible(false);
	}

	private boolean rankExists() {
		if (new File(data.output).exists())
			return true;
		return false;
	}

	private boolean validRankExists() {
		File input = new File(data.input);
		File output = new File(data.output);
		if ((output.exists()) && (output.lastModified() >= input.lastModified()))
			return true;
		return false;
	}

	private String callRankTechnic() {
		// This default survives if a kernel call throws, so run stops with an error. ANY_NMR and
		// MS_SPEC fall to the default case, whose "Warning" text does not stop run, so run goes on
		// to read any existing ranking file.
		String result = "Error: No rank results returned!";

		switch (data.tech) {
		case RankingData.C_NMR_APT	:
		case RankingData.C_NMR_BRB	:
		case RankingData.C_NMR_OFF	:
		case RankingData.H_NMR		:
			try {
				kernel_running = true;
				result = JNICompareNMR(data.input, data.output, data.tech, 
								data.shiftArr, data.nucArr, data.patArr);
				kernel_running = false;
			} catch(Exception exc) {
				System.out.println(exc);
			}
			break;
		case RankingData.LOG_KOW	:
			try {
				kernel_running = true;
				result = JNIUseModel(data.model, data.input, data.output, "Tab",
										 '2','l');
				kernel_running = false;
			} catch(Exception exc) {
				System.out.println(exc);
			}
			break;
		case RankingData.IR_SPEC	:
			try {
				kernel_running = true;
				result = JNIUseIRModel(data.model, STRU_CORR, SPEC_CORR,
									data.input, data.output, data.target,
									'2','L');
				kernel_running = false;
			} catch(Exception exc) {
				System.out.println(exc);
			}
			break;
		default						:
			result = "Warning: Ranking technic not implemented yet!";
			break;
		}
		return result;
	}

	/* called from native code */
	private void CallbackSpin(String msg) {
	}
	/**
	 * Called by native code with progress text; ignored when no progress dialog is shown.
	 */
	private void CallbackShow(String msg) {

		if (data.show_prog)
			prog_dlg.setInfo(msg);
	}

	/*
	 * Progress Dialog
	 */
	static class ProgrDialog extends JDialog
						implements ActionListener {
		private final RankingThread owner;
		JLabel info_label;

		ProgrDialog(RankingThread own, JFrame frm, String title) {
			// Non-modal, so show returns and the ranking thread keeps working.
			super(new Frame(),title,false);
			owner = own;

			// The long placeholder makes pack size the label wide enough for later messages.
			info_label = GUI.newPlnJLabel("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
			AbstractButton but = GUI.newBldJButton("Abort");
			but.setActionCommand("abort");
			but.addActionListener(this);

			info_label.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			getContentPane().add(info_label,BorderLayout.CENTER);
			getContentPane().add(but,BorderLayout.SOUTH);
			pack();
		}

		/* public methods */
		public void setInfo(String info) {
			info_label.setText(info);
		}

		/* listener methods */
		public void actionPerformed(ActionEvent evt) {
			if (evt.getActionCommand().equals("abort")) {
				if (owner.kernel_running)
					owner.JNIAbortKernel();
				// The stop warning is shown and the dialog hidden at once, without waiting for the
				// kernel to return.
				owner.cleanup("Calculation stopped by user!");
			}
		}
	}
}
