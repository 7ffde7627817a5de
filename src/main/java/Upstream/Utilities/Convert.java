/*
 * Stateless static helpers that parse numbers, format numbers and strings to a fixed width, stamp
 * the current date and time, and sort float arrays. The formatting methods build on the two
 * padding helpers: int2fixStrR pads on the left, while float2fixStrR first fixes the decimals and
 * then left-pads with spaces. The sort reorders an optional index array in step with the values.
 */
package Upstream.Utilities;

import java.math.BigDecimal;
import java.util.Calendar;

public class Convert
{ 
    /**
     * Inverted test: true when str does not parse as an int, including null, since any exception
     * counts as failure.
     */
    public static boolean str_no_int(String str)
    {  
      try
      { 
        Integer.valueOf(str);
      }
      catch(Exception exc)
      { return(true);
      }
      return(false);
    }

    /**
     * Same inverted test for float; both null and malformed text return true.
     */
    public static boolean str_no_float(String str)
    {  
      try
      { Float.valueOf(str);
      }
      catch(Exception exc)
      { return(true);
      }
      return(false);
    }

    public static int str2int(String str) throws NumberFormatException
    { return(Integer.valueOf(str).intValue()); 
    }

    public static float str2float(String str) throws NumberFormatException
    { return(Float.valueOf(str).floatValue()); 
    }

    /**
     * Appends fil once per missing character, so a fil longer than one character overshoots:
     * ("ab",4,"xy") gives "abxyxy".
     */
    public static String str2fixStrL(String str, int len, String fil)
    { if(str.length()>=len) return(str);
      for(int jj=str.length(); jj<len; jj++) str+=fil;
      return(str);
    }

    /**
     * Left padding: ("7",3,"0") gives "007"; strings already len long or longer come back
     * unchanged.
     */
    public static String str2fixStrR(String str, int len, String fil)
    { if(str.length()>=len) return(str);
      String tmp="";
      for(int jj=str.length(); jj<len; jj++) tmp+=fil;
      return(tmp+str);
    }

    /**
     * Empty or null text yields -1; non-numeric text lets NumberFormatException propagate.
     */
    public static int jmmFld2int(JMinMaxField fld)
    { String str=fld.getText();
      if((str==null)||str.equals("")) 
         return(-1);
      else
         return(Convert.str2int(str)); 
    }

    public static String char2str(char ch)
    { return((new Character(ch)).toString());
    }

    public static String int2str(int val)
    { return((new Integer(val)).toString());
    }

    public static String int2fixStrR(int val, int len, String fil)
    { String tmp=(new Integer(val)).toString();
      if(tmp.length()>=len) return(tmp);
      return(str2fixStrR(tmp, len, fil));
    }

    /**
     * Formats with exactly precision decimals, rounding half away from zero before cutting. For
     * 1.236f with precision 2, adding 0.005 gives "1.24". For 1.5 with precision 2, zero padding gives
     * "1.50".
     */
    public static String float2fixStrR(float val, int len, int precision)
    { String tmp=(new Float(val)).toString();
      // A small value's exponent notation, as in "1.2E-4", is written out as "0.00012" first.
      if(tmp.indexOf("E-")>=0) tmp=new BigDecimal(tmp).toPlainString();
      int pos=1;
      for(int ii=0; ii<tmp.length(); ii++)
         if(tmp.charAt(ii)=='.')
         { pos=ii;
           break;
         }
      // Digits after the point: "1.236" gives 3.
      int dec=tmp.length()-pos-1;
      if(dec>precision)
      { float rnd=0.5f/(float)Math.pow(10, precision);
        if(val>0)
          val+=rnd;
        else
        if(val<0)
          val-=rnd;
        tmp=((new Float(val)).toString());
        if(tmp.indexOf("E-")>=0) tmp=new BigDecimal(tmp).toPlainString();
        // Rounding may add an integer digit, as 9.996 does, so the point is found again.
        dec=tmp.length()-tmp.indexOf('.')-1;
      }
      // Extra digits are cut off, and missing ones are filled with zeros on the right.
      if(dec>precision)
      tmp=tmp.substring(0, tmp.length()-dec+precision);
      else
      if(dec<precision)
      tmp=str2fixStrL(tmp, tmp.length()-dec+precision, "0");
      // The result is then right-aligned in len columns with spaces.
      if(tmp.length()>=len) return(tmp);
      return(str2fixStrR(tmp, len, " "));
    } 

    /**
     * True only for non-empty strings of ASCII digits: no sign and no range check, so "0" and a
     * number too large for int both pass.
     */
    public static boolean isPosInt(String str)
    { int len=str.length();
      if(len<1) return(false);
      for(int ii=0; ii<len; ii++)
      { char ch=str.charAt(ii);
        if((ch<'0')||(ch>'9')) return(false); 
      } 
      return(true);
    }

    /**
     * Builds DD.MM.YYYY from the current local time; Calendar.MONTH is zero-based, hence the +1.
     */
    public static String sortableDate()
    { Calendar cal=Calendar.getInstance();
      return(Convert.int2fixStrR(cal.get(Calendar.DATE), 2, "0")+
             "."+Convert.int2fixStrR(cal.get(Calendar.MONTH)+1, 2, "0")+
             "."+Convert.int2fixStrR(cal.get(Calendar.YEAR), 4, "0"));
    }

    public static String shortDate()
    { Calendar cal=Calendar.getInstance();
      // Reduces the year to its last two digits for the ten-digit MMDDYYhhmm stamp.
      int year=cal.get(Calendar.YEAR)-1900;
      while(year>=100) year-=100;
      return(Convert.int2fixStrR(cal.get(Calendar.MONTH)+1, 2, "0")+
        Convert.int2fixStrR(cal.get(Calendar.DATE), 2, "0")+
        Convert.int2fixStrR(year, 2, "0")+
        Convert.int2fixStrR(cal.get(Calendar.HOUR_OF_DAY), 2, "0")+
        Convert.int2fixStrR(cal.get(Calendar.MINUTE), 2, "0"));
    } 

    /**
     * Sorts the first len values in ascending order.
     */
    public static int sortFloatArr(float[] val, int[] idx, int len)
    { return(sortFloatArr(val, idx, 0, len-1, true));
    }

    /**
     * Quicksort on val[lft..rgh] around the middle element; larger=true sorts ascending and false
     * descending. Each swap is mirrored in idx when it is given, so idx[i] keeps pointing to its
     * value's origin. Returns 1 only for a null val.
     */
    public static int sortFloatArr(float[] val, int[] idx, int lft, int rgh,
                                   boolean larger)
    { int jj, lh=lft, rh=rgh;
      float tmp, sep;
      if(val==null) return(1);
      sep=val[(lft+rgh)/2];
      do
      { if(larger)
        { while((lh<rgh)&&(sep>val[lh])) lh++;
          while((rh>lft)&&(sep<val[rh])) rh--;
        }
        else 
        { while((lh<rgh)&&(sep<val[lh])) lh++;
          while((rh>lft)&&(sep>val[rh])) rh--;
        }
        if(lh<rh)
        { tmp=val[lh]; val[lh]=val[rh]; val[rh]=tmp;
          if(idx!=null)
          { jj=  idx[lh];   idx[lh]=idx[rh];   idx[rh]=  jj;
          }
        }
        // Steps past the pair just placed so the scans keep moving.
        if(lh<=rh) 
        { lh++;
          rh--;
        }
      } while(lh<=rh);
      // Each side of the split is sorted recursively; ranges of one element stop.
      if(lft<rh) sortFloatArr(val, idx, lft, rh, larger);
      if(lh<rgh) sortFloatArr(val, idx, lh, rgh, larger);
      return(0);
    }

}
