package com.ibm.pvcws.wss.internal.enc;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.wss.internal.Result;
import com.ibm.pvcws.wss.internal.Token;
import com.ibm.pvcws.wss.internal.config.EncryptionConsumerConfig;
import com.ibm.pvcws.wss.internal.util.WSSKey;

import java.util.Hashtable;

import javax.xml.namespace.QName;

/**
 * Holds the result of decrypting parts of a message.
 */
public class DecryptionResult
    implements Result
{
    private static final String clsName = DecryptionResult.class.getName();
    /**
     * The value of configration for encryption consumer.
     */
    protected EncryptionConsumerConfig _config;

    /**
     * The token for decryption.
     */
    protected Token _token;

    /**
     * The decrypted parts.
     */
    protected DecryptedPart[] _parts;

    /**
     * Indicator whether the result can be cached or not.
     */
    protected boolean _locked;

    /**
     * Keyinfo results keyed by encryption consumer configuration.
     */
    protected final Hashtable _identities;

    /**
     * Tokens keyed by keyinfo result.
     */
    protected final Hashtable _kresults;

    /**
     * The algorithm URI of DEM(Data Encryption Method).
     */
    protected String _algoDEM;


    /**
     * The algorithm URI of KEM(Key Encryption Method).
     */
    protected String _algoKEM;

    protected Elem _paramKEM;

    protected byte[] _cipV;

    protected WSSKey _encKey;

    /**
     * _config is fixed here and is what checkBinding looks for in the bindings. _parts must be
     * assigned before DecryptedPartChecker reads it, because it takes _parts.length directly.
     */
    public DecryptionResult( EncryptionConsumerConfig config )
    {
        this._config = config;
        this._locked = false;
        this._identities = new Hashtable();
        this._kresults = new Hashtable();
    }

    /**
     * Gets a token for decryption.
     *
     * @return the token.
     */
    public Token getToken()
    {
        return this._token;
    }

    /**
     * Sets an indicator whether the result can be cached or not.
     *
     * @param locked the indicator whether the result can be cached or not.
     */
    public void setLocked( boolean locked )
    {
        this._locked = locked;
    }

    /**
     * Gets the indicator whether the result can be cached or not.
     *
     * @return the indicator whether the result can be cached or not.
     */
    public boolean getLocked()
    {
        return this._locked;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer( clsName ).append(" [");
        buffer.append( "token=<" ).append( this._token ).append( ">, " );

        buffer.append( "decryptedParts=<" );
        if( (this._parts == null) || (this._parts.length == 0) ) {
            buffer.append( "null" );
        }
        else {
            int size = this._parts.length;
            for( int i=0; i<size; i++ ) {
                // A separator follows every entry, including the last.
                buffer.append( this._parts[i] ).append( ", " );
            }
        }
        buffer.append( ">, " );

        buffer.append( "keyEncryptionMethod=<" ).append( this._algoKEM ).append( ">, " );
        buffer.append( "keyEncryptionParam=<" ).append( (this._paramKEM==null ? null : this._paramKEM.qName) ).append( ">, " );
        // Appending a byte array writes the array's identity string, not its bytes. The same holds
        // for DecryptedPart.
        buffer.append( "cipherValue=<" ).append( this._cipV ).append( ">, " );
        buffer.append( "encKey=<" ).append( this._encKey ).append( ">]" );

        return buffer.toString();
    }


    /**
     * One decrypted element. DecryptedPartChecker matches it against required parts through _type
     * and _object.
     */
    protected static class DecryptedPart
    {
        private static final String clsName = DecryptedPart.class.getName();

        /**
         * This must equal the required EncElem's _type for a match. toString prints it as
         * encContent.
         */
        protected boolean _type;

        protected String _uri;

        /**
         * Matched against the required element either by URI or by equals.
         */
        protected Elem _object;

        protected Elem _edata;

        protected String _algoDEM;

        protected Elem _paramDEM;

        protected byte[] _cipV;

        protected WSSKey _encKey;

        public String toString()
        {
            StringBuffer buffer = new StringBuffer( clsName ).append(" [");
            buffer.append( "encContent=<" ).append( this._type ).append( ">, " );
            buffer.append( "uri=<" ).append( this._uri ).append( ">, " );
            buffer.append( "object=<" ).append( (this._object==null ? null : this._object.qName) ).append( ">, " );
            buffer.append( "dataEncryptionMethod=<" ).append( this._algoDEM ).append( ">, " );
            buffer.append( "dataEncryptionParam=<" ).append( (this._paramDEM==null ? null : this._paramDEM.qName) ).append( ">, " );
            buffer.append( "cipherValue=<" ).append( this._cipV ).append( ">, " );
            buffer.append( "encKey=<" ).append( this._encKey ).append( ">]" );

            return buffer.toString();
        }
    }//class DecryptedPart
}
