package com.ibm.pvcws.wss.internal.confimpl;

import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.AlgorithmConfig;
import com.ibm.pvcws.wss.internal.config.KeyLocatorConfig;
import com.ibm.pvcws.wss.internal.config.ReferencePartConfig;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;

import java.util.Hashtable;

/**
 * The parts shared by the generator and the consumer configurations. The configuration handlers
 * fill the fields of the nested classes directly.
 */
public abstract class PrivateCommonConfig {

  protected PrivateCommonConfig() {
  }

  /**An algorithm given by an element of the configuration*/
  protected static class AlgorithmConfImpl implements AlgorithmConfig {
    /**The algorithm URI*/
    protected String _algo;

    /**The name of the operation the algorithm is used for*/
    protected String _algoName;

    /**The element name the algorithm was read from*/
    protected String _elemName;

    /**A storage for the properties*/
    protected final Hashtable _props;

    public AlgorithmConfImpl() {
      _props = new Hashtable();
    }

    /**The algorithm attribute is mandatory*/
    public void validate(WSSConstants constants) throws WSSException {
      if( _algo == null ) {
        String info = WSSMessages.getString("000",
                                            new String[]{ _elemName,
                                                          "algorithm",
                                                          this.toString() });
        throw new WSSException(constants.ERROR_INVALID_SECURITY, info);
      }
    }

    public String getAlgorithm()
      { return _algo; }

    public Hashtable getProperties()
      { return _props; }

    public String toString() {
      final StringBuffer buf = new StringBuffer( getClass().getName());
      buf.append(" [");
      buf.append("element=<").append(_elemName).append(">, ");
      buf.append("name=<").append(_algoName).append(">, ");
      buf.append("algorithm=<").append(_algo).append(">, ");
      buf.append("properties=<").append(_props).append(">]");
      return buf.toString();
    }
  }

  /**A named list of message parts*/
  protected static class ReferencePartConfImpl implements ReferencePartConfig {
    protected String _name;

    /**The position among the signatures and encryptions of a generator*/
    protected int _order;

    /**true if the parts are integral (signed) parts*/
    protected boolean _ipart;

    protected String _usage;

    protected String _elemName;

    protected PartConfImpl[] _parts;

    /**true if the server's caller refers to this part*/
    protected boolean _caller;

    public ReferencePartConfImpl() {
    }

    public void validate(WSSConstants constants) throws WSSException {
    }

    public PartConfig[] getParts()
      { return _parts; }

    /**No consumer configuration is bound to a part: any one may satisfy it*/
    public Object[] getBindings()
      { return null; }

    public boolean isOneOfIntegralParts()
      { return _ipart; }

    public String toString() {
      final StringBuffer buf = new StringBuffer( getClass().getName());
      buf.append(" [");
      buf.append("element=<").append(_elemName).append(">, ");
      buf.append("name=<").append(_name).append(">, ");
      buf.append("order=<").append(_order).append(">, ");
      buf.append("usage=<").append(_usage).append(">, ");
      buf.append("parts=<");
      if( _parts != null ) {
        for(int i=0; i<_parts.length; i++ ) {
          if( i > 0 )
            buf.append(", ");
          buf.append(_parts[i]);
        }
      }
      buf.append(">]");
      return buf.toString();
    }
  }

  /**One message part: a dialect and a keyword*/
  protected static class PartConfImpl implements ReferencePartConfig.PartConfig {
    protected String _name;

    protected String _dialect;

    protected String _keyword;

    protected String _usage;

    public PartConfImpl() {
    }

    /**The dialect and keyword are checked by the enclosing configuration*/
    public void validate(WSSConstants constants) throws WSSException {
    }

    public String getDialect()
      { return _dialect; }

    public String getKeyword()
      { return _keyword; }

    public String getUsage()
      { return _usage; }

    public String toString() {
      final StringBuffer buf = new StringBuffer( getClass().getName());
      buf.append(" [");
      buf.append("name=<").append(_name).append(">, ");
      buf.append("dialect=<").append(_dialect).append(">, ");
      buf.append("keyword=<").append(_keyword).append(">, ");
      buf.append("usage=<").append(_usage).append(">]");
      return buf.toString();
    }
  }

  /**A key locator with its key store and keys*/
  protected static class KeyLocatorConfImpl implements KeyLocatorConfig {
    protected String _name;

    /**The class name of the key locator*/
    protected String _clsname;

    protected KeyInformationConfImpl[] _kilist;

    protected KeyStoreConfImpl _kstore;

    /**A storage for the properties*/
    protected final Hashtable _props;

    public KeyLocatorConfImpl() {
      _props = new Hashtable();
    }

    public void validate(WSSConstants constants) throws WSSException {
    }

    public KeyStoreConfig getKeyStore()
      { return _kstore; }

    public KeyInformationConfig[] getKeyInformationList()
      { return _kilist; }

    public Hashtable getProperties()
      { return _props; }

    public String toString() {
      final StringBuffer buf = new StringBuffer( getClass().getName());
      buf.append(" [");
      buf.append("name=<").append(_name).append(">, ");
      buf.append("classname=<").append(_clsname).append(">, ");
      buf.append("keyStore=<").append(_kstore).append(">, ");
      buf.append("properties=<").append(_props).append(">]");
      return buf.toString();
    }
  }

  /**A key store: its resource path, password and type*/
  protected static class KeyStoreConfImpl implements KeyLocatorConfig.KeyStoreConfig {
    protected String _path;

    /**The store password in plain text*/
    protected String _pwd;

    protected String _type;

    public KeyStoreConfImpl() {
    }

    public void validate(WSSConstants constants) throws WSSException {
    }

    public String getPath()
      { return _path; }

    public String getPassword()
      { return _pwd; }

    public String getType()
      { return _type; }

    /**The password is left out*/
    public String toString() {
      final StringBuffer buf = new StringBuffer( getClass().getName());
      buf.append(" [");
      buf.append("path=<").append(_path).append(">, ");
      buf.append("type=<").append(_type).append(">]");
      return buf.toString();
    }
  }

  /**A key in a key store: its name, alias and password*/
  protected static class KeyInformationConfImpl implements KeyLocatorConfig.KeyInformationConfig {
    protected String _name;

    protected String _alias;

    /**The key password in plain text*/
    protected String _pwd;

    public KeyInformationConfImpl() {
    }

    public void validate(WSSConstants constants) throws WSSException {
    }

    public String getName()
      { return _name; }

    public String getAlias()
      { return _alias; }

    public String getKeyPass()
      { return _pwd; }

    /**The password is left out*/
    public String toString() {
      final StringBuffer buf = new StringBuffer( getClass().getName());
      buf.append(" [");
      buf.append("name=<").append(_name).append(">, ");
      buf.append("alias=<").append(_alias).append(">]");
      return buf.toString();
    }
  }
}
