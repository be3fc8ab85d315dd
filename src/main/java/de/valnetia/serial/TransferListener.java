/*
 * Callbacks through which a transfer reports byte progress, its outcome and retries.
 */
package de.valnetia.serial;

public interface TransferListener
{
  public void bytesTransfered ( int bytes );

  public void transferFinished ( int result, String message );

  public void retryTransfer();
}
