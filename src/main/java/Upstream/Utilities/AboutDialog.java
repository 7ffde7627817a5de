package Upstream.Utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

import javax.swing.JFrame;

public class AboutDialog extends Window implements MouseListener
{ 
    /**
     * Pixel layout: side margin, line step, extra gap and icon box; text beside an icon starts at
     * 2*40+56+16 = 152.
     */
    static final int
         SPC_W=40, SPC_H=24, GAP_H=18, ICON_W=56, ICON_H=56;
    Image product_gif, upstream_gif;
    String copyright="Copyright 1999 by Examplesoft GmbH, "
                    +"Switzerland. All rights reserved.",
           version, program, registered;
    Dimension size;                               
    static boolean click_away=false;
    int width;
    
    public AboutDialog(JFrame parent, String  verstr, String regstr)
    { super(parent);
      version    =verstr;
      registered =regstr;
      // The first whitespace-separated token is the program name; a blank verstr makes nextToken
      // throw NoSuchElementException.
      StringTokenizer tok=new StringTokenizer(verstr);
      program=tok.nextToken();
      String big_prog=program.toUpperCase();
      String icon_dir="Icons/";
      // The version is what follows the name and one separator character, so "Editor 2.1" gives
      // "2.1"; a string holding only the name makes substring throw.
      version=verstr.substring(program.length()+1);
      // The icon name is the upper-cased program name, e.g. Icons/EDITOR.GIF; getImage loads
      // lazily and paint passes this as observer, so the window repaints once the image arrives.
      product_gif=getToolkit().getImage(icon_dir+big_prog+".GIF");
      upstream_gif=getToolkit().getImage(icon_dir+"US_LOGO.GIF");  
      FontMetrics metrics=getFontMetrics(GUI.PLAIN_FONT);
      width=(2*SPC_W)+metrics.stringWidth(copyright);
      size=new Dimension(width, 300);
      setSize(size);
      GUI.centerOnScreen(this);
      addMouseListener(this);
      setBackground(Color.white);
    }
    
    public void setRegStr(String regstr)
    { registered=regstr;
    }

    public void setClickAway(boolean flag)
    { AboutDialog.click_away=flag;
    }

    /**
     * Calls paint directly rather than the default update, which clears the background first.
     */
    public void update(Graphics graph)
    { paint(graph);
    }
    
    public void paint(Graphics graph)
    { int yh=66;
      Font tiny_font=new Font("SansSerif", Font.PLAIN, 14); 
      graph.setFont(GUI.BIG_FONT);
      graph.setColor(Color.black);
      graph.drawString("ExSoft "+program, 2*SPC_W+ICON_W+16, yh);
      
      yh+=SPC_H;
      graph.setFont(tiny_font);
      graph.drawString("Version: "+version, 2*SPC_W+ICON_W+16, yh);
      // The icon's bottom sits on the version baseline, so it spans the title and version rows.
      graph.drawImage(product_gif, SPC_W, yh-ICON_H, this);
      yh+=SPC_H+GAP_H;
      
      graph.setFont(GUI.BOLD_FONT);
      // Without a licence holder the row is skipped and the separator line sits GAP_H higher.
      if(registered!=null) 
      { graph.drawString("Licensed to:", SPC_W, yh); 
        graph.drawString(registered, 2*SPC_W+ICON_W+16, yh); 
        yh+=GAP_H;
      }
      graph.drawLine(0, yh, size.width-1, yh);
      
      yh+=SPC_H;
      graph.setFont(GUI.PLAIN_FONT);
      graph.drawString(copyright, SPC_W, yh); yh+=GAP_H;
      graph.drawString("E-mail: info@examplesoft.example, "
                      +"Web: www.examplesoft.example", SPC_W, yh);  
      yh+=SPC_H+GAP_H;
      
      graph.setFont(tiny_font);
      graph.drawString("Examplesoft GmbH", 
                       2*SPC_W+ICON_W+16, yh); yh+=GAP_H;
      graph.drawString("Scientific Software Engineering", 
                       2*SPC_W+ICON_W+16, yh); yh+=GAP_H;
      graph.drawString("CH-0000 Exampletown", 
                       2*SPC_W+ICON_W+16, yh);
      // The logo is bottom-aligned with the last address line.
      graph.drawImage(upstream_gif, SPC_W, yh-ICON_H, this);
      yh+=SPC_H;
      // The border uses the size fixed in the constructor, not the window's current size.
      graph.drawRect(0,0,size.width-1,size.height-1);
    }
    
    public void mousePressed(MouseEvent evt)
    { if(click_away) hide();
    }
    
    public void mouseReleased (MouseEvent evt)
    {
    }

    public void mouseEntered (MouseEvent evt)
    {
    }

    public void mouseExited (MouseEvent evt)
    {
    }

    public void mouseClicked (MouseEvent evt)
    {
    }
    
    public void mouseMoved(MouseEvent evt)
    {
    }
    
    public void mouseDragged(MouseEvent evt)
    {
    }
    
}
