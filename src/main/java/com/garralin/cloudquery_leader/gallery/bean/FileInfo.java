package com.garralin.cloudquery_leader.gallery.bean;

/**
 * Information on an attachment being synchronised; the sync steps create one before uploading a
 * gallery's files.
 */
public class FileInfo {
}
