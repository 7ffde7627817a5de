/*
 * Counts atoms per element index for a molecular formula, built either from a MolCT_t structure or
 * by parsing a formula string, and reports failures through err instead of throwing. Counting uses
 * the shared element table for symbols and valencies, for printing formulas, comparing vectors and
 * estimating radical parity and double-bond equivalents.
 */
package Upstream.MolCT;

import Upstream.Utilities.Convert;

import java.io.Serializable;

public class ElementVector_t implements Serializable {
    /**
     * One table is shared by every instance; being static, it is not part of the serialized state.
     */
    private static transient ElementTable_t e_tab = ElementTable_t.getTable();

    /**
     * Count per element index, where the index is the value the table's getAtomicNumber returns.
     */
    public short[] e = new short[ElementTable_t.MAX_SYMBOLS];
    /**
     * 0 means success; 1 marks null, empty or atom-free input, 2 a symbol the table rejects or a
     * lowercase letter or digit with no capital before it, 3 a charge sign, and 4 a zero count or
     * any other character.
     */
    public short err = 0;

    public ElementVector_t() {
        int i;
        for(i = 0; i < ElementTable_t.MAX_SYMBOLS; i++) {
            e[i] = 0;
        }
    }

    public ElementVector_t(MolCT_t file) {
        int i, j;
        int atoms = 0;
        if(file == null) {
            this.err = 1;
            return;
        } else {
            for(j = 0; j < ElementTable_t.MAX_SYMBOLS; j++) {
                e[j] = 0;
            }

            for(i = 0; i < file.getNumAtoms(); i++) {
                // Negative atomic numbers are pseudo elements; each adds a fixed count at several
                // indices, and a value matching no case adds nothing yet still counts toward
                // atoms.
                if((j = file.getAtom(i).getAtomicNo()) < 0) { //pseudo element
                    switch(j) {
                        case Atom_t.PH:
                            e[1] += 5;
                            e[6] += 6;
                            break;
                        case Atom_t.COOH:
                            e[1]++;
                            e[6]++;
                            e[8] += 2;
                            break;
                        case Atom_t.NO2:
                            e[7]++;
                            e[8] += 2;
                            break;
                    }
                } else {
                    e[j]++;
                }
                atoms++;
            }

            if(atoms == 0) {
                this.err = 1;
            }
        }
    }

    /**
     * A pending symbol is stored only when the next capital arrives. For "H2O": H and 2 are
     * collected, O flushes H with count 2 without advancing, O is then read, and the end-of-input
     * pass flushes O with count 1.
     */
    public ElementVector_t(String molform) {
        int i, elcount = 0;
        int len;
        boolean new_el = true;
        String numb = "";
        String elem = "";

        for(i = 0; i < ElementTable_t.MAX_SYMBOLS; i++) {
            e[i] = 0;
        }
        len = molform.length();
        if(len < 1) {
            this.err = 1;
            return;
        }
        while(true) {
            if(elcount > len) {
                return;
            }
            if(elcount == len) {
                // end of formula: set len to 0 so the pending element is stored
                elcount = 0;
                len = 0;
            }
            // Once len is 0 this branch is forced, so the pending element is flushed even though
            // charAt(0) is not a capital; the next pass then returns because elcount 0 exceeds len
            // 0.
            if((molform.charAt(elcount) > 64 && molform.charAt(elcount) < 91) || len == 0) {
                //capital letter, e.g. C
                if(new_el) {
                    elem = Convert.char2str(molform.charAt(elcount));
                    new_el = false;
                    elcount++;
                } else {
                    // The table returns 0 for any symbol it does not accept.
                    if((i = e_tab.getAtomicNumber(elem)) == 0) {
                        this.err = 2;
                        return;
                    }
                    if(numb.equals("")) {
                        e[i]++;
                    } else {
                        int n = Convert.str2int(numb);
                        // An explicit count of zero, such as "C0", is rejected rather than
                        // ignored.
                        if(n == 0) {
                            this.err = 4;
                            return;
                        }
                        e[i] += n;
                    }
                    numb = "";
                    elem = "";
                    new_el = true;
                }
            } else if(molform.charAt(elcount) > 96 && molform.charAt(elcount) < 123) {
                //lower letter, e.g. h of H
                if(new_el) {
                    this.err = 2;
                    return;
                }
                elem = new StringBuffer(elem).append(Convert.char2str(
                        molform.charAt(elcount))).toString();
                elcount++;
            } else if(molform.charAt(elcount) > 47 && molform.charAt(elcount) < 58) {
                //number, e.g. 2 of H2
                if(new_el) {
                    this.err = 2;
                    return;
                }
                numb = new StringBuffer(numb).append(Convert.char2str(
                        molform.charAt(elcount))).toString();
                elcount++;
            } else if(molform.charAt(elcount) == '+' || molform.charAt(elcount) == '-') {
                this.err = 3;
                return;
            } else if(molform.charAt(elcount) != ' ') {
                this.err = 4;
                return;
            } else {
                elcount++;
            }
        }
    }


    public int getNumber(int index) {
        return(e[index]);
    }


    public String getSymbol(int index) {
        return(e_tab.getAtomicSymbol(index));
    }


    public byte getDefaultValency(int index) {
        return(e_tab.getValency(index, 0));
    }


    public String toString() {
        return(toString(true, false));
    }


    /**
     * Index 6 and then index 1 are written first, and the rest follow the table's alphabetic
     * order. With compl false a count of 1 gets no digit; with compl true it is printed as 1.
     */
    public String toString(boolean spaces, boolean compl) {
        StringBuffer so = new StringBuffer("");
        int f = compl ? 0 : 1;
        so.append(writeSymbol(6, f, spaces));
        so.append(writeSymbol(1, f, spaces));
        for(int i = 0; i < ElementTable_t.MAX_SYMBOLS; i++) {
            short a = e_tab.getAlphabetic(i);
            if(a == 1 || a == 6) {
                continue;
            }
            // Guards against an alphabetic entry outside the array.
            if(a < ElementTable_t.MAX_SYMBOLS && e[a] != 0) {
                so.append(writeSymbol(a, f, spaces));
            }
        }
        return(so.toString());
    }


    private String writeSymbol(int a, int f, boolean spaces) {
        return(writeSymbol(a, f, spaces, 0));
    }


    /**
     * Writes the count minus i, returning an empty string when that is zero or less; for count 2,
     * i 0 and f 1 the result is the symbol followed by 2.
     */
    public String writeSymbol(int a, int f, boolean spaces, int i) {
        String s;
        if(e[a] - i <= 0) {
            return("");
        }
        s = e_tab.getAtomicSymbol(a);
        if(e[a] - i > f) {
            s = new StringBuffer(s).append(e[a] - i).toString();
        }
        if(spaces) {
            s = new StringBuffer(s).append(" ").toString();
        }
        return(s);
    }


    public boolean equals(ElementVector_t ev) {
        for(int i = 0; i < ElementTable_t.MAX_SYMBOLS; i++) {
            if(e[i] != ev.e[i]) {
                return(false);
            }
        }
        return(true);
    }


    public boolean exceeds(ElementVector_t ev) {
        // Only indices 0 to 105 are compared.
        for(int i = 0; i < 106; i++) {
            if(e[i] > ev.e[i]) {
                return(true);
            }
        }
        return(false);
    }


    /**
     * Sums 2 plus count times (default valency minus 2), skipping elements whose valency is
     * negative; an odd sum means radical. A count of 1 at valency 4 plus 4 at valency 1 gives
     * 2+2-4=0, even.
     */
    public boolean isRadical() {
        int a = 2, b;
        for(int i=0; i<ElementTable_t.MAX_SYMBOLS; i++) {
            if(e[i]>0 && e_tab.getValency(i,0)>-1) {
                a+=e[i]*(e_tab.getValency(i,0)-2);
            }
        }
        b=a/2;
        return(b*2!=a);
    }


    public int getNumAtoms() {
        int n=0;
        for(int i=0; i<ElementTable_t.MAX_SYMBOLS; i++) {
            n+=e[i];
        }
        return(n);
    }

    public int getMinDBE() {
        int a=2;
        for(int i=0; i<ElementTable_t.MAX_SYMBOLS; i++) {
            if(e[i]>0 && e_tab.getValency(i,0)>-1) {
                a+=e[i]*(e_tab.getValency(i,0)-2);
            }
        }
        // Integer division truncates toward zero, which matters for negative sums.
        return(a/2);
    }


    public int getMaxDBE() {
        int a=2;
        byte b=0;
        for(int i=0; i<ElementTable_t.MAX_SYMBOLS; i++) {
            int j=0;
            if(e[i]>0 && e_tab.getValency(i,0)>-1) {
                // The valency list ends at its first negative entry, so b ends up holding the last
                // valid valency.
                while(e_tab.getValency(i,j)>-1) {
                    b=e_tab.getValency(i,j);
                    j++;
                }
                // These four indices always use valency 1, whatever their list holds.
                if(i==9 || i==17 || i==35 || i==53) {
                    b=1;
                }
                a+=e[i]*(b-2);
            }
        }
        return(a/2);
    }
}
