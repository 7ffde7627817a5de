package Upstream.Utilities;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for a list of extensions, given without dots. Directories always pass, so
 * the user can still move between them; extensions are compared ignoring case.
 */
public class FileFilterTools extends FileFilter
{
    String[] extns;
    String extdesc;

    public FileFilterTools(String[] extns, String extdesc)
    { this.extns=extns;
      this.extdesc=extdesc;
    }

    public boolean accept(File file)
    { if(file.isDirectory()) return(true);
      String name=file.getName();
      int pos=name.lastIndexOf('.');
      if(pos<0) return(false);
      String ext=name.substring(pos+1);
      for(int ii=0; ii<extns.length; ii++)
        if(ext.equalsIgnoreCase(extns[ii])) return(true);
      return(false);
    }

    public String getDescription()
    { return(extdesc);
    }
}
