package Graph;

import java.io.File;

import javax.swing.filechooser.FileFilter;

// Filter of the file chooser: directories and files with the extension ext (any case)
public class ExampleFileFilter extends FileFilter
{
  String ext;
  String description;

  public ExampleFileFilter(String ext0,String description0)
  {
    ext = ext0.toLowerCase();
    description = description0;
  }

  public boolean accept(File f)
  {
    if (f == null) return false;
    if (f.isDirectory()) return true;
    return f.getName().toLowerCase().endsWith("."+ext);
  }

  public String getDescription()
  {
    return description;
  }
}
