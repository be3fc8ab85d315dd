package de.valnetia.util;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * Simple fileextensionfilter derived from javax.swing.filechooser.FileFilter.
 * */
public class SimpleFileFilter extends FileFilter {

    Vector extensionList = new Vector();

    String description;

    boolean acceptAll;

/**
 * Standard-Constructor.<br>
 * ext is the extension assigned to this filter.
 * extensions are separate by ';'.<br>
 * ex. "jpg;jpeg;gif<br>
 * desc is the description for this filter.<br>
 * ex. "bildfiles"<br>
 * a "*"-extension accepts everything!<br>
 * the description for this example would be like<br>
 * bildfiles (*.jpg;*.jpeg;*.gif)<br>
 * @param ext the fileextension/s assigned to this filter.
 * @param desc the description of this filter.
 */
    public SimpleFileFilter(String ext, String desc) {
        // Splits ext on ';'. Empty parts, from ";;", a trailing ';' or an empty ext, become "" and
        // match files without an extension.
        int begPos = 0, extPos = 0; // beginPos
        // File extensions are lowercased too, so matching ignores case.
        ext = ext.toLowerCase();
        do {
            extPos = ext.indexOf(';', extPos + 1);
            if ((begPos == ext.length()) || (begPos == extPos)) {
                extensionList.add("");
            }
            else {
                if (extPos < 0) {
                    extensionList.add(ext.substring(begPos));
                }
                else {
                    extensionList.add(ext.substring(begPos, extPos));
                }
            }
            // A "*" part makes accept() take every file.
            if (extensionList.get(extensionList.size() - 1).equals("*")) {
                acceptAll = true;
            }
            begPos = extPos + 1;
        }
        while (extPos >= 0);

        // e.g. ("jpg;gif", "Images") gives "Images (*.jpg;*.gif)".
        description = desc + " (*." + extensionList.get(0);
        for (int i = 1; i < extensionList.size(); i++) {
            description += ";*." + extensionList.get(i);
        }
        description += ")";
    }

/**
 * Returns description used in the Dialog.
 * @return description used for the dialogs.
 */
    public String getDescription() {
        return description;
    }

/**
 * Returns if the file should be accepted by filter.<br>
 * directories are always accepted.
 * @param file file to check if it should be accepted.
 * @return file is accepted by filter.
 */
    public boolean accept(File file) {
        boolean res = true;
        // Anything that is not a plain file, such as a directory, is accepted.
        if (!acceptAll && file.isFile()) {
            int fileExtPos = file.getName().lastIndexOf('.');
            // Only the part after the last dot counts: "a.tar.gz" gives "gz".
            String fileExt = ((fileExtPos < 0) ? "" : file.getName().substring(fileExtPos + 1).toLowerCase());
            res = (extensionList.indexOf(fileExt) >= 0);
        }
        return res;
    }

}
