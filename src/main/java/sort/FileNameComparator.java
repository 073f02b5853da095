/*
 * Sorts BackupEntity items by fileName in descending lexical order; for example "b" comes before
 * "a".
 */
package sort;

import com.garralin.cloudquery_leader.app.PubDef;

import java.util.Comparator;

public class FileNameComparator implements Comparator<PubDef.BackupEntity> {

    public FileNameComparator(){
    }

    @Override
    public int compare(PubDef.BackupEntity m1, PubDef.BackupEntity m2) {
    	return m2.fileName.compareTo(m1.fileName);
    }
}
