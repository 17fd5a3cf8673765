import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage{

	//Writes the contents of an array of bytes into an RMS file.  If the file
	//already exists, then Record 1 is overwritten.  Otherwise Record 1 is created.
	private static void writeRecord(byte[] data, String fileName) throws RecordStoreException{
		RecordStore record = null;
		
		try {
			/*
			 * Overwrites the First (ID = 1) Record in this RMS.
			 */
			record = RecordStore.openRecordStore(fileName, true);
			record.setRecord(1, data, 0, data.length);
			record.closeRecordStore();
			
		} catch (InvalidRecordIDException e) {
			
			try {
				//Try adding a new Record instead of overwriting the existing one
				//the first time that we run the program.
				record = RecordStore.openRecordStore(fileName, true);
				record.addRecord(data, 0, data.length);
				record.closeRecordStore();
				
			} catch (RecordStoreFullException e1) {
				throw new RecordStoreException("RecordStore full trying to save " + fileName + "\n\n" + e1.toString());
				
			} catch (RecordStoreNotFoundException e1) {
				throw new RecordStoreException("RecordStore not found trying to save " + fileName + "\n\n" + e1.toString());
				
			} catch (RecordStoreNotOpenException e1) {
				throw new RecordStoreException("RecordStore not open trying to save " + fileName + "\n\n" + e1.toString());
			} finally {
				
				/*
				 * Close the Record Store, regardless of whether
				 * or not the operation has succeeded.
				 */
				try {
					if (record != null)
						record.closeRecordStore();
					
				} catch (Exception e1) {
					
					/*
					 * Failures while closing are only reported, not
					 * passed on to the caller.
					 */
					e1.printStackTrace();
				}
			}
			
		} catch (RecordStoreFullException e) {
			if (record != null)
				record.closeRecordStore();
			throw new RecordStoreException("RecordStore full trying to update " + fileName + "\n\n" + e.toString());
			
		} catch (RecordStoreNotFoundException e) {
			throw new RecordStoreException("RecordStore not found trying to update " + fileName + "\n\n" + e.toString());
			
		} catch (RecordStoreNotOpenException e) {
			throw new RecordStoreException("RecordStore not open trying to update " + fileName + "\n\n" + e.toString());
			
		} catch (RecordStoreException e) {
			if (record != null)
				record.closeRecordStore();
			throw e;
		}
	}
	
	public static void saveBoolean(boolean dataToWrite, String fileName) throws IOException, RecordStoreException{
		//Data Output streams are primarily used to write to files
		ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream( byteArrayStream );
		
		try {
			//Encode the value as a byte array
			dataStream.writeBoolean(dataToWrite);

			//Write the record to RMS
			writeRecord( byteArrayStream.toByteArray(), fileName );
		} catch (RecordStoreException rse) {
			throw rse;
		} catch (IOException ioex) {
			throw ioex;
		}
	}
	
	public static byte[] readRecord(String fileName)
	throws RecordStoreException{
		byte[] dataToReturn = null;
		RecordStore record = null;
		
		try{
			//Open the main RecordStore
			record = RecordStore.openRecordStore(fileName, true);
			
			//If we have some records, then read the first one
			if (record.getNumRecords() > 0)
			{
				//Load the first record
				dataToReturn = record.getRecord(1);
			}
			
			//Close the Record Store
			record.closeRecordStore();
			
		}catch (RecordStoreException  rse){
			try{
				if (record != null)
					record.closeRecordStore();
			}catch(RecordStoreException rse0){
				throw rse0;
			}
			throw rse;
		}
		
		return dataToReturn;
	}
	
	public static boolean recordStoreExists(String fileName){
		String[] recordStores = javax.microedition.rms.RecordStore.listRecordStores();
		if(recordStores == null) return(false);
		
		for(int i = 0; i < recordStores.length; i++)
		{
			if(recordStores[i].equals(fileName)){return(true);}
		}

		return(false);
	}
	
	public static boolean decodeBoolean(byte[] data) throws IOException{
		//If there is no data then return false
		if(data == null) return false;
		
		//Create an objects that can extract the individual elements
		ByteArrayInputStream byteArrayStream = new ByteArrayInputStream(data);
		DataInputStream dataInputStream = new DataInputStream(byteArrayStream);
		
		try{
			return dataInputStream.readBoolean();
		} catch (IOException ioex) {
			throw ioex;
		}
		
		
	}
}
