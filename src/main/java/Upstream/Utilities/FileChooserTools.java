package Upstream.Utilities;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * File chooser that opens in the process working directory (user.dir).
 */
public class FileChooserTools extends JFileChooser
{
    Component parent;

    public FileChooserTools(Component parent)
    { super();
      this.parent=parent;
      String new_path=System.getProperty("user.dir");
      this.setCurrentDirectory(new File(new_path));
    }

    public String show(String title, String btn_txt, String filelnm)
    { 
      return(show(title, btn_txt, filelnm, null, ""));
    }

    /**
     * Returns the chosen path, or null on cancel. Filters are reset on each call, so one call's
     * extension filter never carries into the next.
     */
    public String show(String title, String btn_txt, String filelnm, 
                       String[] extns, String extdesc)
    { String selname=null;
      this.setDialogTitle(title);
      this.resetChoosableFileFilters();
      if(filelnm!=null)
        this.setSelectedFile(new File(filelnm));
      // An extension filter is added and made active only when extns is given.
      if(extns!=null)
      { FileFilterTools rrffilter=new FileFilterTools(extns, extdesc);
        this.addChoosableFileFilter(rrffilter);
        this.setFileFilter(rrffilter);
      } 
      if(this.showDialog(parent, btn_txt)==JFileChooser.APPROVE_OPTION)
        selname=this.getSelectedFile().getPath();
      return(selname);
    }

}
