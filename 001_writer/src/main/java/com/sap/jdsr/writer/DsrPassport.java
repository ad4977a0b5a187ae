package com.sap.jdsr.writer;

/**
 * Passport that renders as the fixed 185-byte version 2 layout (getNetPassport) or as the 230-byte
 * version 3 layout plus variable blocks (getNetPassportEx). Multi-byte counters go high byte
 * first, except the trace flag.
 */
public class DsrPassport extends DsrSubRecordCert implements DsrIPassportEx {

    /*
    4 --Eyecatcher (*TH*)
    1 --Version
    2 --Total_Length
    2 --Trace_Flag
    32 --Component(char[32])
    2 --Service
    32 --User_Id(char[32])
    40 --Action(char[40])
    2 --ActionType
    32 --Prev_Comp(char[32])
    32 --GUIDTransId(char[32])
    4 --Eyecatcher (*TH*)
    -- Total 185
    --Extended fields (Version 3), starting after GUIDTransId--
    3 --Client(char[3])
    32 --Connection Id(char[32])
    2 --connection counter
    2 --Offset to first block.
    2 --Size in Bytes of first block (0=Nothing)
    2 --Offset to second block
    2 --Size in Bytes of second block (0=Nothing)
    4 --Eyecatcher (*TH*)
    -- Total 230
*/
    public static final byte[] eyeCatcher =  new byte[]   {'*','T','H','*'};          // 4 Bytes
    public static final int eyeCatcher1Len = 4;                                       // 4 Bytes
    public static final int versionLen = 1;                                           // 1 Byte
    public static final int lenLen = 2;                                               // 2 Bytes
    public static final int traceFlagLen = 2;                                         // 2 Bytes
    public static final int systemIdLen = 32;                                         // 32 Bytes
    public static final int serviceLen = 2;                                           // 2 Bytes
    public static final int userIdLen = 32;                                           // 32 Bytes
    public static final int actionLen = 40;                                           // 40 Bytes
    public static final int actionTypeLen = 2;                                        // 2 Bytes
    public static final int prevSystemIdLen = 32;                                     // 32 Bytes
    public static final int guidLen = 32;                                             // 32 Bytes
    public static final int clientLen = 3;                                            // 3 Bytes
    public static final int connectionCounterLen = 2;                                 // 2 Bytes
    public static final int blockPointerLen = 2;                                      // 2 Bytes
    public static final int blockSizeLen = 2;                                         // 2 Bytes
    public static final int blockHeaderVersionLen = 1;                                // 1 Byte
    public static final int blockHeaderSizeLen = 2;                                   // 2 Bytes
    public static final int unusedLen = 7;                                            // 7 Bytes
    public static final int eyeCatcher2Len = 4;                                       // 4 Bytes
    public static final int thClientInfoExtVersion = 2;                               // just a constant
    public static final int thClientInfoActVersion = 1;                               // just a constant
    public static final int thClientInfoExtVersion3 = 3;                              // just a constant
    public static final int blockHeaderLen = 3;                                       // Versionbyte + Headerlen
    /**
     * 230 is the 181 bytes up to and including GUIDTransId, then 3+32+2+2+2+2+2+4.
     */
    public static final int netExtPassportLenV3 = 230;

    /**
     * 185 = 4+1+2+2+32+2+32+40+2+32+32+4, the version 2 layout in the table above.
     */
    public static final int netExtPassportLen = 185;

    public static final int netActPassportLen = 160;

    public static final String stringEncoding = new String("UTF-8");
    public static final int extendedBlockVersion = 1;
    /**
     * These cap the entry bytes of each block. The 3-byte block header comes on top, so an
     * application block is at most 256 bytes.
     */
    public static final int appMaxSize = 253;
    public static final int sysMaxSize = 65533;

    /**
     * Returns 0 if the ranges match, otherwise the difference of the first unequal bytes as signed
     * values. There is no bounds check, so a range beyond either array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int arrayCmp(byte[] array1, int startPositionA, byte[] array2, int startPositionB, int numberOfBytesToCompare){
        for(int i=0;i<numberOfBytesToCompare;i++) {
            if (array1[startPositionA+i] != array2[startPositionB+i]) {
                return(array1[startPositionA+i] - array2[startPositionB+i]);
            }
        }
        return 0;
    }

    public DsrPassport () {
         super();
    }

    public void clear() {
        super.clear();
    }

    public boolean isValid() {
        return super.isValid();
    }

    /**
     * This method reads the specified Net-Passport.
     */
    public boolean setByNetPassport(byte[] netPassport)
    {
        return super.setByNetPassport(netPassport);
    }


    /**
     * Returns null when the passport is invalid or its transaction id cannot be encoded. Any other
     * text field that fails is left zero-filled.
     */
    public byte[] getNetPassport() {

        int i = 0;
        int position = 0;
        String sourceString = null;
        byte[] targetArray = null;
        byte[] sourceArray = null;

        if(!super.isValid()) {
            return null;
        }

        targetArray = new byte[netExtPassportLen];
        // Short or unwritten fields rely on this zero fill as padding.
        for (i=0; i < netExtPassportLen; i++) {
            targetArray[i] = 0;
        }
        // EyeCatcher
        System.arraycopy(DsrPassport.eyeCatcher,0 ,targetArray,position,eyeCatcher1Len);
        position += eyeCatcher1Len;

        // Version
        targetArray[position] = 2;
        position ++;

        // Length is set here.
        targetArray[position] = 0x00;
        // 0x00B9 is 185, the full length of this layout, high byte first.
        targetArray[position + 1] = (byte)0xB9;
        position += 2;

        // Trace Flags
        targetArray[position] = (byte)(0x00FF & super.getTraceFlag());
        targetArray[position+1] = (byte)((0xFF00 & super.getTraceFlag()) >> 8);
        position += 2;

        // Component Name
        //
        try {
            sourceString = super.getCompName();
            sourceArray = sourceString.getBytes(stringEncoding);
            // Texts are UTF-8 and cut to the field width in bytes. Shorter ones are padded by the
            // zero fill. A null name throws inside the try and leaves the field empty.
            if (32 < sourceArray.length) {
                System.arraycopy(sourceArray, 0, targetArray, position, 32);
            }
            else {
                System.arraycopy(sourceArray, 0, targetArray, position, sourceArray.length);
            }
        }
        catch (Exception e)
        {
            // do nothing
        }
        // Position advances by the full width whether or not the copy succeeded, which keeps later
        // offsets fixed.
        position += 32;

        // Service
        targetArray[position] = (byte)((0xFF00 & super.getService()) >> 8);
        targetArray[position + 1] = (byte)(0xFF & super.getService());
        position += 2;

        // User-Id
        try
        {
            sourceString = super.getUserId();
            if (null != sourceString) {
                sourceArray = sourceString.getBytes(stringEncoding);
                if (32 < sourceArray.length) {
                    System.arraycopy(sourceArray, 0, targetArray, position, 32);
                }
                else{
                    System.arraycopy(sourceArray, 0, targetArray, position, sourceArray.length);
                }
            }
        }
        catch (Exception e)
        {
            // do nothing
        }
        position += 32;

        // Action
        try
        {
            sourceArray = super.getAction().getBytes(stringEncoding);
            if (40 < sourceArray.length) {
                System.arraycopy(sourceArray, 0, targetArray, position, 40);
            }
            else {
                System.arraycopy(sourceArray, 0, targetArray, position, sourceArray.length);
            }
        }
        catch (Exception e)
        {
            // do nothing
        }
        position += 40;

        // ActionType
        targetArray[position] = (byte)((0xFF00 & super.getActionType()) >> 8);
        targetArray[position+1] = (byte)(0xFF & super.getActionType());
        position += 2;

        // Previous Component Name
        try {
            sourceString = super.getPrevCompName();
            if (null != sourceString) {
                sourceArray = sourceString.getBytes(stringEncoding);
                if (32 < sourceArray.length) {
                       System.arraycopy(sourceArray, 0, targetArray, position, 32);
                }
                else {
                       System.arraycopy(sourceArray, 0, targetArray, position, sourceArray.length);
                }
            }
        }
        catch (Exception e)
        {
        }
        position += 32;

        //  TransId
        try {
            // Only this field aborts the whole passport: a missing or unencodable id returns null.
            sourceArray = super.getTransId().getBytes(stringEncoding);
            if (32 < sourceArray.length) {
                System.arraycopy(sourceArray, 0, targetArray, position, 32);
            }
            else {
                System.arraycopy(sourceArray, 0, targetArray, position, sourceArray.length);
            }
        }
        catch (Exception e)
        {
            return null;
        }
        position += 32;

        // Trailing eyecatcher at bytes 181-184.
        System.arraycopy(DsrPassport.eyeCatcher,0,targetArray,position,DsrPassport.eyeCatcher1Len);

        return targetArray;
    }

    /**
     * A null source, or one without an id, is ignored and this passport is left untouched.
     * Otherwise the passport is cleared first, then filled, with the id set last.
     */
    public void setByPassport(DsrIPassport passport) {
        if (null == passport) {
            return;
        }
        if (null == passport.getTransId()) {
            return;
        }
        this.clear();
        super.setBySubRecordCert(passport.getSubRecordCert());
        super.setTransId(passport.getTransId());
    }
     public void setByCert(DsrISubRecordCert cert) {
         super.setBySubRecordCert(cert);
   }

    /**
     * The passport is its own certificate sub-record, so changes made through the returned object
     * change this passport.
     */
    public DsrISubRecordCert getSubRecordCert() {
        return this;
    }

    public boolean setTransId(String transid) {
        return super.setTransId(transid);
    }

    public String getTransId() {
        return super.getTransId();
    }


    /**
    * This method writes the specified Entry in the internal representation of
    * the passport.
    */
    public void setExEntry(DsrIPassportExEntry entry) throws DsrExceptionFormat {
        super.setExEntry(entry);
    }

    /**
    * This method retrieves entries according to the specifications given in
    * the Filter.
    */
    public DsrIPassportExEntry[] getExEntry(DsrIPassportExEntry entryFilter) throws DsrExceptionNotSpecified {
        return super.getExEntry(entryFilter);
    }


    /**
    * This method retrieves all entries of the passport.
    */
    public DsrIPassportExEntry[] getAllEntry() throws DsrExceptionNotSpecified {
        return super.getExEntry(DsrFactory.makeExEntry());
    }

    /**
    * This method deletes entries according to the specifications given in
    * the Filter.
    */
    public DsrIPassportExEntry[] clearEntry(DsrIPassportExEntry entryFilter) throws DsrExceptionNotSpecified {
        return super.clearExEntry(entryFilter);
    }

    // see interface-description in ISubRecord
    public void clearAllEntryEx() {
        super.clearExEntry();
    }

    public void clearAllEntry(){
        super.clear();
    }

    /**
    * This method initializes the passport by using the data descibed in the
    * specified PassportEx object.
    */
    public void setByPassportEx(DsrIPassportEx passport) throws DsrExceptionFormat {
        super.setByPassportEx(passport);
    }

    public void setByCertEx(DsrISubRecordCertEx subRecord) throws DsrExceptionFormat {
        super.setByCertEx(subRecord);
    }

    // see interface-description in ISubRecord
   public byte[] getNetPassportEx() throws DsrExceptionFormat {
        // Builds the version 3 form: the 230-byte fixed part, then an application block and a
        // system block. Each block is present only if at least one entry fits.
        int i = 0;
        int pos = 0 ;
        int len = netExtPassportLenV3;
        int appBlockLen= 0;                   // Length of the Data-Block for application variables.
        int sysBlockLen= 0;                   // Length of the Data-Block for system variables
        int appMaxIndex =0;                   // Number of application entries that fit into the block
        int sysMaxIndex =0;                   // Number of system entries that fit into the block
        boolean[] appUsed = null;             // Application entries counted into the block
        boolean[] sysUsed = null;             // System entries counted into the block
        byte[] netRepresentation = null;
        byte[] sourceArray = null;
        byte[] finalArray = null;
        DsrIPassportExEntry[] appVariable = null;
        DsrIPassportExEntry[] systemVariable = null;
        DsrIPassportExEntry   filter = DsrFactory.makeExEntry();

        if(!super.isValid()) {
            throw new DsrExceptionFormat("Passport not valid.");
        }

        // Read all Application-Variables
        // ==============================
        try {
            // Entry type 3 selects application entries and type 2 system entries. A failed lookup
            // counts as no entries.
            filter.setEntryType(3);
            appVariable = this.getExEntry(filter);
        }
        catch (Exception e) {
            appVariable = null;
        }

        // Read all System-Variables
        // =========================
        try {
            filter.setEntryType(2);
            systemVariable = this.getExEntry(filter);
        }
        catch (Exception e) {
            systemVariable = null;
        }

        // Calculate number of Bytes for applicationVariables
        // ==================================================
        if (null != appVariable) {
            appUsed = new boolean[appVariable.length];
            for(i=0;i<appVariable.length;i++) {
                try {
                    appVariable[i].makeNetRepresentation();         // This is being set for later filling of the Byte-Array
                }
                catch (Exception e) {
                    continue;                            // Skipping wrong encoded entries 
                }
                // Entries are taken in array order until the first one that would push the sum
                // past appMaxSize. Example: sizes 100, 120 and 50 stop at 220, since 270 exceeds
                // 253, and later entries are not tried.
                if (appMaxSize < (appBlockLen + appVariable[i].getNetRepresentationSize())) {
                    break;                              // We don't write the first application-variable that won't fit compltely in our block
                }
                appBlockLen += appVariable[i].getNetRepresentationSize(); 
                appMaxIndex = i+1;
                appUsed[i] = true;
            }

            if (0 < appBlockLen) {     // Set values for the header of the Application-Block
                // The size in the block pointer and in the block header includes this 3-byte
                // header.
                appBlockLen += blockHeaderLen; 
            }
        }

        // Calculate number of Bytes for systemVariables
        // =============================================
        if (null != systemVariable) {
            sysUsed = new boolean[systemVariable.length];
            for(i=0;i<systemVariable.length;i++) {
                try {
                    systemVariable[i].makeNetRepresentation();         // This is being set for later filling of the Byte-Array
                }
                catch (Exception e) {
                    continue;                     // Skipping wrong encoded entries
                }
                // Same cut-off rule as for application entries, against sysMaxSize.
                if (sysMaxSize < (sysBlockLen + systemVariable[i].getNetRepresentationSize())) {
                    break;                       // We don't write the first system-variable that won't fit compltely in our block
                }
                sysBlockLen += systemVariable[i].getNetRepresentationSize(); 
                sysMaxIndex = i + 1;
                sysUsed[i] = true;
            }

            if (0 < sysBlockLen) {  // Set values for the header of the System-Block
                sysBlockLen += blockHeaderLen; 
            }
        }
 
        // Create the Byte-Array and fill it with all Passport-Data
        // ========================================================
        len += appBlockLen + sysBlockLen;               // size of Passport + data from App and System-Block(with Block-Headers)

        finalArray = new byte[len];
        for (i=0; i < len; i++) {
            finalArray[i] = 0;
        }

         // Put in all old values
         // =====================
        netRepresentation= this.getNetPassport();
        if (null == netRepresentation) {
            throw new DsrExceptionFormat("Invalid Passport.");
        }
        // The version 2 bytes fill the start, then version and length are overwritten for version
        // 3.
        System.arraycopy(netRepresentation,0,finalArray,pos,netRepresentation.length);
        pos+=eyeCatcher1Len;

        // Version 3
        finalArray[pos] = (byte)3; 
        pos++;

        // Length of the extended Passport
        finalArray[pos] = 0;
        // 230 covers the fixed part only; the blocks are not counted here.
        finalArray[pos + 1] = (byte)230;
        pos += 2;

        // Skip the fields already copied
        pos += 2;   
        // Together with the 2 above, these skips cover trace flag, component, service, user,
        // action, action type, previous component and transaction id, reaching byte 181.
        pos += 32;
        pos += 2;   
        pos += 32; 
        pos += 40; 
        pos += 2;   
        pos += 32; 
        pos += 32;         


        // Client 
        String sourceString = super.getClient();
        // Client occupies bytes 181-183, connection id 184-215 and connection counter 216-217,
        // with the same truncate-and-pad rule as above.
        if(null!= sourceString) { 
            try {
                sourceArray = sourceString.getBytes(stringEncoding);
                if (clientLen < sourceArray.length) {
                    System.arraycopy(sourceArray, 0, finalArray, pos, clientLen);
                }
                else {
                    System.arraycopy(sourceArray, 0, finalArray, pos, sourceArray.length);
                }
            }
            catch(Exception e1) {
                // do nothing;
            }
        }
        pos += clientLen; 

        // Connection Id
        sourceString = super.getConnectionId();
        if(null!= sourceString) { 
            try {
                sourceArray = sourceString.getBytes(stringEncoding);
                if (32 < sourceArray.length) {
                    System.arraycopy(sourceArray, 0, finalArray, pos, 32);
                }
                else {
                    System.arraycopy(sourceArray, 0, finalArray, pos, sourceArray.length);
                }
            }
            catch(Exception e1) {
                // do nothing;
            }
        }
        pos += 32;

        // Connection counter
        DsrAdmin.int2TwoByte(super.getConnectionCounter(), finalArray, pos); 
        pos += 2;

        // Pointer to Application-Block
        if (0 != appBlockLen)
        {
            // The application block always sits at pointer 3. Example: entries of 20 and 30 bytes
            // give appBlockLen 53, so pointer 3 and size 53.
            finalArray[pos] = 0;
            finalArray[pos + 1] = 3;
            pos += 2; 
            finalArray[pos] = (byte)((0xff00 & appBlockLen) >> 8);
            finalArray[pos + 1] = (byte)(0x00ff & appBlockLen);
        }
        else  {           // no Application Block: pointer and size are 0.
            finalArray[pos] = 0;
            finalArray[pos + 1] = 0;
            pos += 2; 
            finalArray[pos] = 0;
            finalArray[pos + 1] = 0;
        }
        pos += 2;

        // Pointer to System-Block
        if (0 != sysBlockLen) {
            // The system block follows the application block at pointer 3 + appBlockLen. That is
            // 56 after a 53-byte block, or 3 when there is no application block.
            finalArray[pos] = (byte)((0xff00 & (3 + appBlockLen)) >> 8);     
            finalArray[pos + 1] = (byte)(0x00ff & (3 + appBlockLen));
            pos += 2; 
            finalArray[pos] = (byte)((0xff00 & sysBlockLen) >> 8);
            finalArray[pos + 1] = (byte)(0x00ff & sysBlockLen);
        }
        else {            // no System Block: pointer and size are 0.
            finalArray[pos] = 0;
            finalArray[pos + 1] = 0;
            pos += 2; 
            finalArray[pos] = 0;
            finalArray[pos + 1] = 0;
        }
        pos += 2;

        // EyeCatcher2
        System.arraycopy(DsrPassport.eyeCatcher,0,finalArray,pos,DsrPassport.eyeCatcher1Len);
        pos += 4;

        // Write  ApplicationVariables
        if (0 != appBlockLen)
        {
           // Blocks start at byte 230, right after the second eyecatcher, application block first.
           // Each entry's bytes were prepared by makeNetRepresentation above.
           finalArray[pos] = (byte)1;   // BlockHeader Version
           pos++;
           finalArray[pos] = (byte)((0xff00 & appBlockLen) >> 8);   // BlkHeader Size in Bytes
           finalArray[pos + 1] = (byte)(0x00ff & appBlockLen);
           pos+=2;
           // Only the entries counted above are written, matching the size counted above.
           for(i=0;i < appMaxIndex ;i++) {
              if (!appUsed[i]) {
                  continue;
              }
              netRepresentation = appVariable[i].getNetRepresentation();
              System.arraycopy(netRepresentation,0,finalArray,pos,netRepresentation.length);
              pos+= netRepresentation.length;
           }
        }
        // Write System-Variables
        if (0 != sysBlockLen) {
           finalArray[pos] = (byte)1;   // BlockHeader Version
           pos++;
           finalArray[pos] = (byte)((0xff00 & sysBlockLen) >> 8);   // BlkHeader Size in Bytes
           finalArray[pos + 1] = (byte)(0x00ff & sysBlockLen);
           pos+=2;
           for(i=0;i < sysMaxIndex; i++) {
              if (!sysUsed[i]) {
                  continue;
              }
              netRepresentation = systemVariable[i].getNetRepresentation();
              System.arraycopy(netRepresentation,0,finalArray,pos,netRepresentation.length);
              pos+= netRepresentation.length;
           }
        }

         return finalArray;
    }

}
