/*
 * Reads and writes one Board as the first record of a named RMS record store, returning null or
 * false instead of throwing when anything fails. Both methods open the store with creation allowed
 * and close it in finally, ignoring any close errors.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 用于处理所有与存储数据的输出串的交互作用
 */
public final class RecordStorage
{
   public static Board loadSaveData(String storageSlot)
   {
    RecordStore rs = null;
    byte[] binaryData = null;
    Board board;

    try
    {
      // Opening with creation allowed makes an empty store, so getRecord(1) then throws and the
      // result is null.
      rs = RecordStore.openRecordStore(storageSlot, true);

      if (null != (binaryData = rs.getRecord(1)))
        board = new Board(binaryData);
      else
        board = null;

    }
    catch (Exception ex)
    {
      board = null;
    }
    finally
    {
      if (null != rs)
      {
        try
        {
          rs.closeRecordStore();
        }
        catch (RecordStoreNotOpenException ex2)
        {
        }
        catch (RecordStoreException ex2)
        {
        }
      }
    }

    return board;
  }

   public static boolean storeSaveData(Board board, String storageName)
   {
    // The name "SETTINGS" is refused without opening any store.
    if (storageName.equals("SETTINGS"))
      return false;

    boolean result = true;

    RecordStore rs = null;
    byte[] binaryData;

    try
    {
      rs = RecordStore.openRecordStore(storageName, true);

      binaryData = board.serialize();

      // An empty store gets its first record added; otherwise record 1 is overwritten in place.
      if (0 == rs.getNumRecords())
        rs.addRecord(binaryData, 0, binaryData.length);
      else
        rs.setRecord(1, binaryData, 0, binaryData.length);
    }
    catch (Exception ex)
    {
      result = false;
    }
    finally
    {
      if (null != rs)
      {
        try
        {
          rs.closeRecordStore();
        }
        catch (RecordStoreNotOpenException ex2)
        {
        }
        catch (RecordStoreException ex2)
        {
        }
      }
    }

    return result;
  }
}
