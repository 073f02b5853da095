package com.garralin.cloudquery_leader.app;

import android.content.Context;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * Holds the one S3 client of the app (made from S3Settings on first use) and the transfer
 * utility that uploads through it.
 */
public class S3ClientProvider {
    private static AmazonS3Client s3Client;
    private static TransferUtility transferUtility;

    public static synchronized AmazonS3Client getS3Client() {
        if (s3Client == null) {
            s3Client = new AmazonS3Client(new BasicAWSCredentials(S3Settings.accessKeyId, S3Settings.secretKey));
            if (!S3Settings.endpoint.isEmpty()) {
                s3Client.setEndpoint(S3Settings.endpoint);
            }
        }
        return s3Client;
    }

    public static synchronized TransferUtility getTransferUtility(Context context) {
        if (transferUtility == null) {
            transferUtility = TransferUtility.builder().s3Client(getS3Client())
                    .context(context.getApplicationContext()).build();
        }
        return transferUtility;
    }
}
