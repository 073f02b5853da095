package com.garralin.cloudquery_leader.app;

/**
 * The S3 object store of the AMS_S3 upload path: bucket, key pair and endpoint. No store is
 * configured in this build; the values are set here for a deployment.
 */
public class S3Settings {
    public static String bucketName = "";
    public static String accessKeyId = "";
    public static String secretKey = "";
    public static String endpoint = "";
}
