/*
 * Static file helpers: append a line to a text file by rewriting it, create or delete single
 * entries with failure reported as IOException, delete directory trees, and list or count entries.
 * A tree is deleted in two passes: deleteAllFiles removes every non-directory entry, then
 * deleteEmptyDirs removes the now empty subdirectories from the bottom up. deleteAllExcl keeps the
 * top directory, while deleteAllIncl removes it as well. indent is one static depth counter shared
 * by the recursive methods, and list uses it to indent its output.
 */
package Upstream.Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileTools 
{
    /**
     * Every rewritten line ends with the platform separator, so existing line endings are
     * normalised.
     */
    static final String SYSTEM_NL=System.getProperty("line.separator");
    static int indent=-1;
    
    public static void appendLine(String path, String line) throws IOException
    { appendLine(path, line, false); 
    }
    
    /**
     * Reads the whole file into memory, appends line and writes everything back; with noDouble, an
     * equal existing line leaves the file untouched, and a missing file is created holding just
     * line.
     */
    public static void appendLine(String path, String line,
                                  boolean noDouble) throws IOException
    { String strLast="";
      File aFile=new File(path);
      if(aFile.exists())
      { InputStreamReader aStreamReader=new FileReader(path);
        BufferedReader    aReader=new BufferedReader(aStreamReader);
        String testLine;
        while((testLine=aReader.readLine())!=null)
        { if(noDouble==true)
          { if(testLine.equals(line))
            { aReader.close();
              aStreamReader.close();
              return;
            }
          }
          strLast+=testLine+SYSTEM_NL;
        }
        aReader.close();
        aStreamReader.close();
      }
      String strPut=strLast+line+SYSTEM_NL;
      // FileWriter truncates the file, so the full old content must be in strPut.
      OutputStreamWriter aStreamWriter=new FileWriter(path);
      BufferedWriter     aWriter=new BufferedWriter(aStreamWriter);
      aWriter.write(strPut, 0, strPut.length());
      aWriter.close();
      aStreamWriter.close();
    }
    
    public static void mkdir(String path) throws IOException
    { boolean bRC;
      bRC=(new File(path)).mkdir();
      // Creates only the last path component, and fails if it already exists or its parent is
      // missing.
      if(bRC==false) throw(new IOException("Can't create directory: "+path)); 
    }
    
    public static void delete(String path) throws IOException
    { boolean bRC;
      bRC=(new File(path)).delete();
      if(bRC==false) 
        throw(new IOException("Can't delete file or directory: "+path)); 
    }
    
    public static void deleteAllFiles(String path) throws IOException
    { boolean bRC;
      String list[]=new String[0];
      indent++;
      File dir=new File(path);
      if(!dir.isDirectory())
        throw(new IOException("No such directory: "+dir));
      list=dir.list(); 
      for(int i=0; i<list.length; i++) 
      { String progPath;
        File prog;
        progPath=path+File.separator+list[i];
        prog=new File(progPath);
        // Subdirectories are emptied here but kept; deleteEmptyDirs removes them.
        if(prog.isDirectory())
        { deleteAllFiles(prog.getPath());
        }
        else
        { bRC=prog.delete();
          // The first failure aborts the walk, so the remaining entries stay.
          if(bRC==false) throw(new IOException("Can't delete file: "+progPath)); 
        }
      }
      --indent;
    }
    
    public static void deleteEmptyDirs(String path) throws IOException
    { boolean bRC;
      String list[]=new String[0];
      indent++;
      File dir=new File(path);
      if(!dir.isDirectory())
        throw(new IOException("No such directory: "+dir));
      list=dir.list(); 
      for(int i=0; i<list.length; i++) 
      { String progPath;
        File prog;
        progPath=path+File.separator+list[i];
        prog=new File(progPath);
        if(prog.isDirectory())
        { String dirPath=prog.getPath();
          // Children go first, so the directory is empty when deleted; a file still inside makes
          // delete fail.
          deleteEmptyDirs(dirPath);
          prog=new File(dirPath);
          bRC=prog.delete();
          if(bRC==false) 
            throw(new IOException("Can't delete directory: "+progPath)); 
        }
      }
      --indent;
    }
    
    public static void deleteAllExcl(String path) throws IOException
    { File dir=new File(path);
      if(!dir.isDirectory())
        throw(new IOException("No such directory: "+path));
      // Files must go first, or deleting the directories would fail.
      deleteAllFiles(path);
      deleteEmptyDirs(path);
    }
    
    public static void deleteAllIncl(String path) throws IOException
    { boolean bRC;
      deleteAllExcl(path);
      File dir=new File(path);
      bRC=dir.delete();
      if(bRC==false) 
        throw(new IOException("Can't delete directory: "+path)); 
    }
    
    /**
     * Prints the tree to standard output with five spaces per level; indent starts at -1, so
     * top-level entries print at depth 0. A non-directory path prints nothing.
     */
    public static void list(String path)
    { String list[]=new String[0];
      indent++;
      File dir=new File(path);
      if(dir.isDirectory()) list=dir.list();
      for(int i=0; i<list.length; i++) 
      { String progPath;
        File prog;
        for(int ii=0; ii<indent; ii++) System.out.print("     ");
        System.out.println(list[i]);
        progPath=path+File.separator+list[i];
        prog=new File(progPath);
        if(prog.isDirectory())
          list(prog.getPath());
      }
      --indent;
    }
    
    /**
     * Counts only immediate subdirectories, not recursively; a non-directory path gives 0.
     */
    public static int countDirs(String path)
    { String list[]=new String[0];
      int iCnt=0;
      File dir=new File(path);
      if(dir.isDirectory()) list=dir.list(); 
      for(int i=0; i<list.length; i++) 
      { String progPath;
        progPath=path+File.separator+list[i];
        File prog=new File(progPath);
        if(prog.isDirectory()) iCnt++;
      }
      return(iCnt);
    }
    
}
