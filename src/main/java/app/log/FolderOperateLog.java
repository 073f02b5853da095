package app.log;

/**
 * An operation on a data folder (backup, restore, delete), logged with the folder name.
 */
public class FolderOperateLog extends OperateLog {

    private String folderName;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
