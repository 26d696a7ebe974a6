/*
 * SOAP client for reference-data downloads. Each public fetch method follows the same steps: build
 * the operation object and fill its fields, wrap it with newRequest, register the matching
 * response class on that same envelope, then pass the envelope and the operation's SOAP action to
 * a private helper. The helper runs execute and pulls out one result. When execute returns null,
 * each helper returns null rather than throwing, so callers must check for it. The three archive
 * methods take manifest items, while fetchFile and fetchFileRange name a single resource.
 */
package com.renvaro.services.referencedata;

import com.renvaro.services.RequestEnvelope;
import com.renvaro.services.ServiceCall;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.SoapClientBase;

import java.net.URL;
import java.util.List;

public class ReferenceDataService extends SoapClientBase {

    /**
     * Credentials and the keep-alive flag go straight to SoapClientBase; this class holds no
     * fields of its own.
     */
    public ReferenceDataService(final URL serviceUrl, final boolean keepAlive, final String userName, final String password) {
        super(serviceUrl, keepAlive, userName, password);
    }

    /**
     * Sends the platform and the files already on the device, each with its name, type and
     * version, and returns the manifest items from the reply, or null.
     */
    public List<ManifestItem> fetchReferenceUpdates(final String platform, final List<ReferenceUpdateFile> filesOnDevice) throws ServiceFaultException {

        final GetReferenceUpdatesRequest request = new GetReferenceUpdatesRequest();
        request.setPlatform(platform);
        request.setFilesOnDevice(new ArrayOfReferenceUpdateFile(filesOnDevice));

        // The response class is registered on this envelope after newRequest and before the same
        // envelope is handed to execute.
        final RequestEnvelope request1 = newRequest(request);
        GetReferenceUpdatesResponse.register(request1);

        return parseReferenceUpdates(request1, request.getSoapAction());
    }

    private List<ManifestItem> parseReferenceUpdates(final RequestEnvelope requestEnvelope, final String soapAction) {
        final GetReferenceUpdatesResponse response = execute(new ServiceCall<GetReferenceUpdatesResponse>(requestEnvelope, soapAction));
        return response == null ? null : response.getResults();
    }

    /**
     * Requests the archive for the given manifest items in one call and returns its bytes, or null
     * when execute gives no response.
     */
    public byte[] fetchFileBytes(final List<ManifestItem> itemsToFetch) throws ServiceFaultException {

        final GetReferenceUpdatesArchiveRequest request = new GetReferenceUpdatesArchiveRequest();
        final ManifestItemList manifestItems = new ManifestItemList();
        // The items are added to a new ManifestItemList, which is the type setRequestedFiles
        // takes.
        manifestItems.addAll(itemsToFetch);
        request.setRequestedFiles(manifestItems);

        final RequestEnvelope request1 = newRequest(request);
        GetReferenceUpdatesArchiveResponse.register(request1);

        return parseFileBytes(request1, request.getSoapAction());
    }

    private byte[] parseFileBytes(final RequestEnvelope requestEnvelope, final String soapAction) {
        final GetReferenceUpdatesArchiveResponse response = execute(new ServiceCall<GetReferenceUpdatesArchiveResponse>(requestEnvelope, soapAction));
        return response == null ? null : response.getData();
    }

    /**
     * Fetches part of the archive: startIndex becomes the file offset and count the number of
     * bytes. For example, when reading in 4096-byte pieces, the third call passes startIndex 8192
     * and count 4096.
     */
    public byte[] fetchFileChunk(final List<ManifestItem> itemsToFetch, final int startIndex, final int count) throws ServiceFaultException {

        final GetReferenceUpdatesArchiveDataRequest request = new GetReferenceUpdatesArchiveDataRequest();
        final ManifestItemList manifestItems = new ManifestItemList();
        manifestItems.addAll(itemsToFetch);
        request.setRequestedFiles(manifestItems);
        request.setNumberOfBytes(count);
        request.setFileOffset(startIndex);

        final RequestEnvelope request1 = newRequest(request);
        GetReferenceUpdatesArchiveDataResponse.register(request1);

        return parseFileChunk(request1, request.getSoapAction());
    }

    private byte[] parseFileChunk(final RequestEnvelope requestEnvelope, final String soapAction) {
        final GetReferenceUpdatesArchiveDataResponse response = execute(new ServiceCall<GetReferenceUpdatesArchiveDataResponse>(requestEnvelope, soapAction));
        return response == null ? null : response.getData();
    }

    /**
     * Requests the archive manifest for the given items and returns the single ManifestItem in the
     * reply, or null.
     */
    public ManifestItem fetchReferenceItem(final List<ManifestItem> itemsToFetch) throws ServiceFaultException {

        final GetReferenceUpdatesArchiveManifestRequest request = new GetReferenceUpdatesArchiveManifestRequest();
        final ManifestItemList manifestItems = new ManifestItemList();
        manifestItems.addAll(itemsToFetch);
        request.setRequestedFiles(manifestItems);

        final RequestEnvelope request1 = newRequest(request);
        GetReferenceUpdatesArchiveManifestResponse.register(request1);

        return parseReferenceItem(request1, request.getSoapAction());
    }

    private ManifestItem parseReferenceItem(final RequestEnvelope requestEnvelope, final String soapAction) {
        final GetReferenceUpdatesArchiveManifestResponse response = execute(new ServiceCall<GetReferenceUpdatesArchiveManifestResponse>(requestEnvelope, soapAction));
        return response == null ? null : response.getManifestResult();
    }
    
    /**
     * Downloads one resource by file name in a single call and returns its bytes, or null.
     */
    public byte[] fetchFile(final String resourceFileName) throws ServiceFaultException {
    	final GetItemRequest request = new GetItemRequest();
    	request.setResourceFileName(resourceFileName);
    	
    	final RequestEnvelope request1 = newRequest(request);
    	GetItemResponse.register(request1);
    	
    	return parseFile(request1, request.getSoapAction());
    }
    
    private byte[] parseFile(final RequestEnvelope requestEnvelope, final String soapAction){
    	final GetItemResponse response = execute(new ServiceCall<GetItemResponse>(requestEnvelope, soapAction));
    	return response == null ? null : response.getData();
    }
    
    /**
     * Downloads a byte range of one named item. For example, fileOffset 1000 with numberOfBytes
     * 500 asks for the 500 bytes that start at offset 1000.
     */
    public byte[] fetchFileRange(final String itemName, final int fileOffset, final int numberOfBytes) throws ServiceFaultException {
    	final GetItemDataRequest request = new GetItemDataRequest();
    	request.setItemName(itemName);
    	request.setFileOffset(fileOffset);
    	request.setNumberOfBytes(numberOfBytes);
    	
    	final RequestEnvelope request1 = newRequest(request);
    	GetItemDataResponse.register(request1);
    	
    	return parseFileRange(request1, request.getSoapAction());
    }
    
    private byte[] parseFileRange(final RequestEnvelope requestEnvelope, final String soapAction){
    	final GetItemDataResponse response = execute(new ServiceCall<GetItemDataResponse>(requestEnvelope, soapAction));
    	return response == null ? null : response.getData();
    }


}
