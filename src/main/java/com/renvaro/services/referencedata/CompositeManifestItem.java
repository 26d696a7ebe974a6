/*
 * Groups manifest items under one file name as a single archive entry whose reported file size is
 * the children's summed transport sizes.
 */
package com.renvaro.services.referencedata;

import java.util.ArrayList;
import java.util.List;

public class CompositeManifestItem extends ManifestItem {

	private List<ManifestItem> items = new ArrayList<ManifestItem>();

	public CompositeManifestItem(String fileName) {
		setFileName(fileName);
	}
	
	/**
	 * Adds up transport sizes rather than file sizes, so an empty group gives 0 and children of
	 * 100 and 250 give 350.
	 */
	public int getTotalTransportSize(){
		int total = 0;
		
		for (ManifestItem item:items){
			total+=item.getTransportSize();
		}
		
		return total;
	}
	
	@Override
	public int getFileSize(){
		return getTotalTransportSize();
	}
	
	public List<ManifestItem> getItems() {
		return items;
	}
	
	public void addItem(ManifestItem item){
		items.add(item);
	}
	
	public int getItemCount(){
		return items.size();
	}
	
	@Override
	public FileType getFileType(){
		return FileType.Archive;
	}
	
}
