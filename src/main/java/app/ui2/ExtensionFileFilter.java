package app.ui2;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Class for file filtering on the basis of filename extension
 *
 */
public class ExtensionFileFilter extends FileFilter
{
  private String[] extensions;
  
  private String description;
  
  private short fileType;
  
  public ExtensionFileFilter(String extension, String description, short fileType)
  {
    this.extensions = new String[] {extension};
    
    int len = this.extensions.length;
    
    // Builds a label such as "Images (*.png; *.jpg)" from description "Images" and extensions
    // {"png","jpg"}; an empty array leaves the description unchanged.
    if(len > 0)
    {
      String value = description + " (";
      
      for(int i = 0; i < len; i++)
      {
        value += "*." + this.extensions[i];
        
        if(i < len - 1)
          value += "; ";
      }
      
      value += ")";
      
      description = value;
    }
    
    this.description = description;
    this.fileType = fileType;
  }
  
  public ExtensionFileFilter(String[] extensions, String description, short fileType)
  {
    // The array is kept as given, so later changes to it by the caller alter what this filter
    // accepts.
    this.extensions = extensions;
    
    int len = this.extensions.length;
    
    if(len > 0)
    {
      String value = description + " (";
      
      for(int i = 0; i < len; i++)
      {
        value += "*." + this.extensions[i];
        
        if(i < len - 1)
          value += "; ";
      }
      
      value += ")";
      
      description = value;
    }
    
    this.description = description;
    this.fileType = fileType;
  }
  
  /**
   * @param f The file whose extension is to be checked.
   * @return <code>true</code> if <code>f</code> is a directory or its
   *         extension matches the one specified for this object; otherwise,
   *         <code>false</code>.
   */
  public boolean accept(File f)
  {
    if (f != null) {
      // Directories are always accepted so the chooser can still navigate into them.
      if (f.isDirectory()) {
        return true;
      }
      String extension = extractExtension(f);
      if (matchesExtension(extension)) {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * @return The description of this filter.
   */
  public String getDescription()
  {
    return this.description;
  }
  
  /**
   * @return The extension at the given index, with a leading '<code>.</code>'.
   */
  public String getExt(int i)
  {
    // Throws ArrayIndexOutOfBoundsException when i is outside 0 to getLength() - 1.
    return "." + this.extensions[i];
  }
  
  /**
   * Extracts the extension (without the '<code>.</code>' prefix) of a
   * file from its name.
   *
   * @param f The file.
   * @return The extension of the given file name or null if none.
   */
  private String extractExtension(File f)
  {
    String filename = f.getName();
    int dotIndex = filename.lastIndexOf('.');
    
    // A leading dot (hidden files such as ".profile") or a trailing dot yields no extension, so
    // "a.TXT" gives "txt" but ".rc" and "a." give null.
    if ((dotIndex > 0) && (dotIndex < (filename.length() - 1))) {
      return filename.substring(dotIndex + 1).toLowerCase();
    }
    
    return null;
  }
  
  public int getLength()
  {
    return this.extensions.length;
  }
  
  public short getFileType()
  {
    return this.fileType;
  }
  
  private boolean matchesExtension(String extension)
  {
    final boolean eok = (extension != null);
    
    for (int i = 0; i < this.extensions.length; i++) {
      String ext = this.extensions[i];
      // A "*" entry matches every file, including names with no extension; other entries need an
      // extension, compared without regard to case.
      if (ext.equals("*") || (eok && ext.equalsIgnoreCase(extension))) {
        return true;
      }
    }
    
    return false;
  }
}
