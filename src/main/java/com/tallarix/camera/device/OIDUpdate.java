/*
 * Renames an OID across files under a directory tree. replaceAllInAllFiles recurses through
 * directories, skipping names that start with a dot and any entry named OIDUpdate.java, and for
 * each .java, .ogjson or .grid file reads the text as UTF-8, rewrites delimited occurrences with
 * replaceAllInFile and writes the file back only when the text changed. main does not rename
 * anything; it loads a template device and prints its OIDs.
 */
package com.tallarix.camera.device;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.json.file.JsonFileDevice;
import com.tallarix.gear.param.Param;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OIDUpdate {

    /**
     * A plain substring test, so it also finds ids that replaceAllInFile leaves alone, and such
     * files are reported without being saved.
     */
    public boolean foundInFile(String oldid, String newid, String filetext) {
        if (filetext.indexOf(oldid) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the id only where it is delimited: as a "_d_"-prefixed or plain double-quoted
     * string, in single quotes, after ';', or before ';' or ','. Bare occurrences elsewhere, and
     * longer ids that begin or end with it, stay unchanged.
     */
    public String replaceAllInFile(String oldid, String newid, String filetext) {
        filetext = filetext.replace("\"_d_" + oldid + "\"", "\"_d_" + newid + "\"");
        filetext = filetext.replace("'" + oldid + "'", "'" + newid + "'");
        filetext = filetext.replace("\"" + oldid + "\"", "\"" + newid + "\"");
        // Pattern.quote and quoteReplacement make dots or dollar signs in the ids literal. The
        // lookahead stops a match when a word character or dot follows, so with oldid "iris",
        // "x;iris;" changes but "x;iris.gain" does not.
        filetext = filetext.replaceAll(";" + Pattern.quote(oldid) + "(?![\\w.])", Matcher.quoteReplacement(";" + newid));
        // The lookbehind likewise requires that no word character or dot precede the id, so
        // "a.iris," and "myiris;" stay unchanged.
        filetext = filetext.replaceAll("(?<![\\w.])" + Pattern.quote(oldid) + ";", Matcher.quoteReplacement(newid + ";"));
        filetext = filetext.replaceAll("(?<![\\w.])" + Pattern.quote(oldid) + ",", Matcher.quoteReplacement(newid + ","));
        return filetext;
    }

    public void replaceAllInAllFiles(String oldid, String newid, File f) {
        if (f.getName().equals("OIDUpdate.java")) {
            return;
        } else if (f.isDirectory()) {
            for (File fi : f.listFiles()) {
                if (!fi.getName().startsWith(".")) {
                    replaceAllInAllFiles(oldid, newid, fi);
                }
            }
        } else if ((f.getName().toLowerCase().endsWith(".java")) || (f.getName().toLowerCase().endsWith(".ogjson"))
                || (f.getName().toLowerCase().endsWith(".grid"))) {
            int read;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(f);
                BufferedInputStream reader = new BufferedInputStream(fis);
                byte[] inputBytes = new byte[1024];
                while ((read = reader.read(inputBytes)) >= 0) {
                    os.write(inputBytes, 0, read);
                }
                reader.close();
                fis.close();
                fis = null;

                String filetext = os.toString("UTF-8");
                String newtext = replaceAllInFile(oldid, newid, filetext);

                // The file is rewritten only when the id occurs and the replacement changed
                // something; the new text is written whole, replacing the old content.
                if (foundInFile(oldid, newid, filetext)) {
                    System.out.println("FOUND " + oldid + " IN " + f);

                    if (!filetext.equals(newtext)) {
                        System.out.println("SAVING CHANGES TO " + f);
                        fos = new FileOutputStream(f);
                        byte[] newBytes = newtext.getBytes("UTF-8");
                        fos.write(newBytes);
                        fos.close();
                        fos = null;
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Prints the OIDs of the template device in order. The first argument names the template
     * file; without one, the developer's fixed path is read.
     */
    public static void main(String[] args) {
        try {
            Device d = JsonFileDevice.createDeviceWithFrame(new File(args.length > 0 ? args[0] : "C:\\Data\\DB-6-3\\Plugins\\com.tallarix.camera"
                    + "\\src\\com\\tallarix\\camera\\device\\templates\\DeviceTemplate.ogjson"));
            for (Param<?> p : d.getParams().getOrderedParams(false)) {
                System.out.println(p.getOid());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
