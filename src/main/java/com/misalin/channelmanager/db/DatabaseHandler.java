/*
 * Keeps a local SQLite store of three separate lists: room types with their rate plans, portal
 * domains and properties. It offers clear, insert and read-all methods for each list. The helper
 * creates all three tables on first open at schema version 3, and when it opens an older file it
 * adds the two newer room-type columns. Readers map each row into model objects by column
 * position, so the column order set in onCreate is what ties writes and reads together. Replacing
 * a list takes the matching delete method followed by one add call per row, and each add and
 * delete opens the database and closes it again.
 */
package com.misalin.channelmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.misalin.channelmanager.models.PortalDomains;
import com.misalin.channelmanager.models.Properties;
import com.misalin.channelmanager.models.RoomTypes;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
 
    // Database Version
    private static final int DATABASE_VERSION = 3;
 
    // Database Name
    private static final String DATABASE_NAME = "staahchm";
 
    // Table names
    private static final String TABLE_ROOMTYPES = "roomtypes";
    private static final String TABLE_PORTALDOMAINS = "portaldomains";
    private static final String TABLE_LISTOFPROPERTIES = "properties";
 

    // Columns
    
    public static final String KEY_RatePlanCode = "RatePlanCode";
    public static final String KEY_RoomCatgName = "RoomCatgName";
    public static final String KEY_MappedRoomHeader = "MappedRoomHeader";
    public static final String KEY_RoomTypeCode = "RoomTypeCode";
    public static final String KEY_RatePlanName = "RatePlanName";
    public static final String KEY_LINKEDCHANNELS = "LinkedChannels";
    public static final String KEY_RoomDescription = "RoomDescription";
    public static final String KEY_RoomImage = "RoomImage";
    /**
     * The portal domain id is stored as TEXT, not as an integer key. No table here declares a
     * primary key or uniqueness, so adding the same row twice keeps both copies.
     */
    public static final String KEY_DOMAINID ="Id";
    public static final String KEY_DOMAIN ="Domain";
    public static final String KEY_HotelCode ="HotelCode";
    public static final String KEY_HotelName = "HotelName";
    public static final String KEY_RoomTypePriority = "RoomTypePriority";
    public static final String KEY_Daywise = "Daywise";
    
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters here: getAllRoomTypes reads columns by index 0 to 9 in exactly this
        // order, and the grouped reader expects its extra aggregate column at index 10.
        String CREATE_ROOMTYPE_TABLE = "CREATE TABLE " + TABLE_ROOMTYPES + "("
                + KEY_RatePlanCode + " TEXT,"
                + KEY_RoomCatgName + " TEXT,"
                + KEY_MappedRoomHeader + " TEXT,"
                + KEY_RoomTypeCode + " TEXT,"
                + KEY_RatePlanName + " TEXT,"
                +KEY_LINKEDCHANNELS +" TEXT,"
                +KEY_RoomDescription +" TEXT,"
                +KEY_RoomImage +" TEXT,"
                +KEY_RoomTypePriority +" INTEGER,"
                +KEY_Daywise + " TEXT)";
        db.execSQL(CREATE_ROOMTYPE_TABLE);
        
        String CREATE_PORTALDOMAINS_TABLE = "CREATE TABLE " + TABLE_PORTALDOMAINS + "("
                + KEY_DOMAINID + " TEXT,"
                + KEY_DOMAIN + " TEXT)";
        db.execSQL(CREATE_PORTALDOMAINS_TABLE);
        
        String CREATE_PROPERTIES_TABLE  = "CREATE TABLE " + TABLE_LISTOFPROPERTIES + "("
                + KEY_HotelCode + " TEXT,"
                + KEY_HotelName + " TEXT)";
        db.execSQL(CREATE_PROPERTIES_TABLE);
    }
 
    // Upgrading database: add the priority and daywise columns to the room types table
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Any upgrade to version 3 or later tries to add the two columns. ALTER TABLE ADD appends
    	// them after the existing columns, so they land at indexes 8 and 9 when the old table
    	// holds the first eight columns of onCreate. If a column already exists the statement
    	// throws, the exception is printed, and the upgrade carries on without rethrowing.
    	if(newVersion >=3){
    		try{  
    			db.execSQL("ALTER TABLE " + TABLE_ROOMTYPES + " ADD " + KEY_RoomTypePriority + " INTEGER ");
          	  	// This runs only if the first ALTER succeeded, because both statements share one
          	  	// try block.
          	  	db.execSQL("ALTER TABLE " + TABLE_ROOMTYPES + " ADD " + KEY_Daywise  + " TEXT ");
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		
    	}
    }
    /**
     * Reads every stored property in table order; an empty table gives an empty list, never null.
     */
    public   List<Properties> getProperties(){
    	List<Properties> contactList = new ArrayList<Properties>();
	   // Select All Query
	       String selectQuery = "select * from "+ TABLE_LISTOFPROPERTIES;
	  
	       SQLiteDatabase db = this.getWritableDatabase();
	       Cursor cursor = db.rawQuery(selectQuery, null);
	  
	       // looping through all rows and adding to list
	       if (cursor.moveToFirst()) {
	           do {
	        	   Properties contact = new Properties();
	        	   // Index 0 is HotelCode and index 1 is HotelName, following the CREATE TABLE
	        	   // order.
	        	   contact.setHotelCode(cursor.getString(0));
	        	   contact.setHotelName(cursor.getString(1));
	        	   // Adding property to list
	                   contactList.add(contact);
	           } while (cursor.moveToNext());
	       }
	  
	       // Only the cursor is closed here; the database is left open.
	       cursor.close();
	       // return property list
	       return contactList;
    }
    
    /**
     * Uses the same row-by-position pattern as getProperties, with Id at index 0 and Domain at
     * index 1.
     */
    public List<PortalDomains> getPortalDomains(){
    	List<PortalDomains> contactList = new ArrayList<PortalDomains>();
	   // Select All Query
	       String selectQuery = "select * from "+ TABLE_PORTALDOMAINS;
	  
	       SQLiteDatabase db = this.getWritableDatabase();
	       Cursor cursor = db.rawQuery(selectQuery, null);
	  
	       // looping through all rows and adding to list
	       if (cursor.moveToFirst()) {
	           do {
	        	   PortalDomains contact = new PortalDomains();
	        	   contact.setId(cursor.getString(0));
	        	   contact.setDomain(cursor.getString(1));
	        	   // Adding domain to list
	                   contactList.add(contact);
	           } while (cursor.moveToNext());
	       }
	  
	       cursor.close();
	       // return domain list
	       return contactList;
    }
    
    
    
    /*
     * Get All the Room Types
     */
    public List<RoomTypes> getAllRoomTypes(String filterop) {
        // filterop is appended verbatim after the table name and a space, so it can carry a WHERE
        // or ORDER BY clause, and an empty string returns every row. For example, " order by
        // RoomTypePriority" returns the rows sorted by priority.
        List<RoomTypes> roomTypesList = new ArrayList<RoomTypes>();
        // Select All Query
        String selectQuery = "select * from "+TABLE_ROOMTYPES+" "+filterop;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                RoomTypes roomTypes = new RoomTypes();
                roomTypes.setRatePlanCode(cursor.getString(0));
                roomTypes.setRoomCatgName(cursor.getString(1));
                roomTypes.setMappedRoomHeader(cursor.getString(2));
                roomTypes.setRoomTypeCode(cursor.getString(3));
                roomTypes.setRatePlanName(cursor.getString(4));
                roomTypes.setLinkedChannels(cursor.getString(5));
                roomTypes.setRoomDescription(cursor.getString(6));
                roomTypes.setImageUrl(cursor.getString(7));
                // Priority is read as an int because it is the only INTEGER column; every other
                // column is TEXT.
                roomTypes.setRoomTypePriority(cursor.getInt(8));
                roomTypes.setDaywise(cursor.getString(9));
 
                // Adding room type to list
                roomTypesList.add(roomTypes);
            } while (cursor.moveToNext());
        }
 
        cursor.close();
        // return room type list
        return roomTypesList;
    }
    
	/**
	 * Adds group_concat over LinkedChannels as an eleventh column. With a GROUP BY in filterop,
	 * each group returns one row: its other columns come from one of the group's rows, and index
	 * 10 joins the channels of all its rows with commas. For example, LinkedChannels "A" and "B"
	 * give "A,B". Without a GROUP BY, the aggregate folds the whole result into a single row.
	 */
	public List<RoomTypes> getAllRoomTypesWithLinkedChannels(String filterop) {
		List<RoomTypes> roomTypesList = new ArrayList<RoomTypes>();
      	   // Select All Query
           String selectQuery = "select *,group_concat("+KEY_LINKEDCHANNELS+") as linkedcha from "+TABLE_ROOMTYPES+" "+filterop;
      
           SQLiteDatabase db = this.getWritableDatabase();
           Cursor cursor = db.rawQuery(selectQuery, null);
      
           // looping through all rows and adding to list
           if (cursor.moveToFirst()) {
               do {
                   RoomTypes roomTypes = new RoomTypes();
                   
                   roomTypes.setRatePlanCode(cursor.getString(0));
                   roomTypes.setRoomCatgName(cursor.getString(1));
                   roomTypes.setMappedRoomHeader(cursor.getString(2));
                   roomTypes.setRoomTypeCode(cursor.getString(3));
                   roomTypes.setRatePlanName(cursor.getString(4));
                   // column 10 is linkedcha, the channels of all the group's rate plans
                   roomTypes.setLinkedChannels(cursor.getString(10));
                   roomTypes.setRoomDescription(cursor.getString(6));
                   roomTypes.setImageUrl(cursor.getString(7));
                   roomTypes.setRoomTypePriority(cursor.getInt(8));
                   roomTypes.setDaywise(cursor.getString(9));
                  
                   // Adding room type to list
                   roomTypesList.add(roomTypes);
               } while (cursor.moveToNext());
           }
      
           cursor.close();
           // return room type list
           return roomTypesList;
	}
	
    /**
     * Empties the room-type table but keeps its schema, then closes the database.
     */
    public void deleteRoomTypest(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.execSQL("delete from "+ TABLE_ROOMTYPES);
        db.close(); 
    }
    
    /**
     * Uses the same clear-then-close pattern for the portal domain table.
     */
    public void deletePortalDomains(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.execSQL("delete from "+ TABLE_PORTALDOMAINS);
        db.close(); 
    }
    
    public void deleteProperties(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	db.execSQL("delete from "+ TABLE_LISTOFPROPERTIES);
        db.close(); 
    }
    
    // Adding new room type
    public void addRoomTypest(RoomTypes roomTypes) {
        // Each call opens the database, inserts one row and closes it, so loading many room types
        // repeats this once per row.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_RatePlanCode, roomTypes.getRatePlanCode());
        values.put(KEY_RoomCatgName, roomTypes.getRoomCatgName());
        values.put(KEY_MappedRoomHeader, roomTypes.getMappedRoomHeader());
        values.put(KEY_RoomTypeCode, roomTypes.getRoomTypeCode());
        values.put(KEY_RatePlanName, roomTypes.getRatePlanName());
  	  	values.put(KEY_LINKEDCHANNELS,roomTypes.getLinkedChannels());
  	  	values.put(KEY_RoomDescription, roomTypes.getRoomDescription());
  	  	values.put(KEY_RoomImage, roomTypes.getImageUrl());
        // Priority is put as an int so it lands in the INTEGER column; every other value is a
        // string.
        values.put(KEY_RoomTypePriority, roomTypes.getRoomTypePriority());
        values.put(KEY_Daywise, roomTypes.getDaywise());
        // Inserting Row
        db.insert(TABLE_ROOMTYPES, null, values);
        db.close(); // Closing database connection
    }
    
    // Adding new Domain
    public void addPortalDomains(PortalDomains portalDomains) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_DOMAINID, portalDomains.getId()); // domain id
        values.put(KEY_DOMAIN, portalDomains.getDomain()); // domain name
        
        // Inserting Row
        db.insert(TABLE_PORTALDOMAINS, null, values);
        db.close(); // Closing database connection
    }
    
    // Adding new Properties
    public void addProperties(Properties properties) {
        // Follows the same single-row open, insert and close pattern for a property, writing code
        // and name in column order.
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_HotelCode, properties.getHotelCode()); // HotelCode
        values.put(KEY_HotelName, properties.getHotelName()); // HotelName
        
        // Inserting Row
        db.insert(TABLE_LISTOFPROPERTIES, null, values);
        db.close(); // Closing database connection
    }
	
}
