/*
 * Reads two SAX-driven XML trees into the server-side security settings: an extension tree with
 * the message parts, tokens and timestamps, and a binding tree with the signing, encryption, key
 * and token settings. The _ext* pair handles the first tree and the _bnd* pair the second, and
 * they share one state machine. _state/_spos hold the current state and _parent/_ppos the names of
 * the open elements; a recognised start element pushes both, and the matching end element pops
 * both. Only the description whose link equals _sdesc and the port whose link equals _sport are
 * followed. The binding tree must come second, because it needs _gconfig/_cconfig and the names
 * the extension tree registered, and unresolved names fail with a SAXException.
 */
package com.ibm.pvcws.wss.internal.confimpl;

import java.util.Vector;

import com.ibm.pvcws.wss.internal.KeyLocator;
import com.ibm.pvcws.wss.internal.WSSConstants;
import com.ibm.pvcws.wss.internal.WSSException;
import com.ibm.pvcws.wss.internal.config.Configuration;
import com.ibm.pvcws.wss.internal.resource.WSSMessages;
import com.ibm.pvcws.wss.internal.util.KeyStoreSupport;
import com.ibm.pvcws.wss.internal.util.WSSUtils;
import com.ibm.pvcws.wss.internal.util.X509Data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for the WSS server side extension and binding configuration.
 */
public class WSSServerConfigHandler extends WCTMEWSSConfigHandler {
  // Usual boilerplate
  private static final String clsName = WSSServerConfigHandler.class.getName();
  
  /** Standard constructor. */
  protected WSSServerConfigHandler()
  {
  }

  //
  // EXTENSION HANDLING 
  //

  // Extensions types
  private static final String WSE   = "com.ibm.etools.webservice.wsext:WsExtension";
  /**
   * Each start-element method compares these element names with its uri argument; DLINK and PLINK
   * are attribute names, and both trees use them to pick the matching description and port.
   */
  private static final String DBE   = "wsDescExt";
  private static final String PBE   = "pcBinding";
  private static final String SSC   = "serverServiceConfig";
  private static final String SRGSC = "securityResponseGeneratorServiceConfig";
  private static final String SRCSC = "securityRequestConsumerServiceConfig";
  private static final String DLINK = "wsDescNameLink";
  private static final String PLINK = "pcNameLink";

  /** Returns the copyright string. */
  static String copyright()
  {
        return "\n\n(C) Copyright Example Corp. 2003, 2005.\n\n";
  }

  // Start element
  protected void _extStartElement(String uri, Attributes attr) throws SAXException
  {
    // The top of _state selects the branch. Each accepted element does _parent[++_ppos] and
    // _state[++_spos] together, so both stacks always have the same depth and the end-element
    // method can pop them as a pair.
    switch (_state[_spos]) {
    // State 0 is the bottom of the stack before any root. Only the extension root is accepted
    // here, and it moves the parser into state 2.
    case 0:
      if (WSE.equals(uri)) {
        _parent[++_ppos] = WSE;
        _state[++_spos] = 2;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // State 1 marks a leaf such as properties or securityToken, so any child is handed to
    // unknownStartElement and nothing is pushed.
    case 1:
      unknownStartElement(uri, _parent, _ppos, _xml);
      break;

    // Under the root, only a description element whose trimmed DLINK value equals _sdesc is
    // pushed. Other descriptions are not pushed, so their children are also read in state 2, match
    // nothing here and are skipped without error. For example, with _sdesc "Svc", wsDescNameLink="
    // Svc " is followed and "Other" is skipped.
    case 2:
      if (DBE.equals(uri)) {
        String tname = WSSUtils.trim(attr.getValue(DLINK));
        if (tname!=null && tname.equals(_sdesc)) {
          _parent[++_ppos] = DBE;
          _state[++_spos] = 3;
        }
      }
      break;

    // Same selection one level down: only the port binding whose trimmed PLINK equals _sport is
    // pushed into state 4. Ports for other names are passed over without error.
    case 3:
      if (PBE.equals(uri)) {
        String tname = WSSUtils.trim(attr.getValue(PLINK));
        if (tname!=null && tname.equals(_sport)) {
          _parent[++_ppos] = PBE;
          _state[++_spos] = 4;
        }
      }
      break;

    // Inside the chosen port, only serverServiceConfig is expected. Its actoruri is kept in
    // _actorURI for the consumer created below it.
    case 4:
      if (SSC.equals(uri)) {
        String tact = WSSUtils.trim(attr.getValue("actoruri"));
        // An absent or blank actoruri leaves _actorURI unchanged rather than overwriting it with
        // an empty string.
        if (tact!=null && tact.length()>0) {
          _actorURI = tact;
        }
        _parent[++_ppos] = SSC;
        _state[++_spos] = 5;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // State 5 is inside serverServiceConfig. It creates the response generator (state 6) or the
    // request consumer (state 7), and each new object replaces whatever _gconfig or _cconfig held
    // before.
    case 5:
      if (SRGSC.equals(uri)) {
        PrivateGeneratorConfig sconfig = null;
        // The constructor can throw WSSException. It is rethrown as SAXException carrying only the
        // message text, so the SAX caller sees one exception type.
        try {
          sconfig = new PrivateGeneratorConfig();
        } catch (WSSException ex) {
          throw new SAXException(ex.getMessage());
        }

        // The generator's actor comes from its own actor attribute, not from _actorURI, and is set
        // only when non-blank. getTimeGen later reads this value for addTimestamp.
        String tact = WSSUtils.trim(attr.getValue("actor"));
        if (tact!=null && tact.length()>0) {
          ((PrivateGeneratorConfig) sconfig)._tact = tact;
        }

        _gconfig = sconfig;
        _parent[++_ppos] = SRGSC;
        _state[++_spos] = 6;
      } else if (SRCSC.equals(uri)) {
        PrivateConsumerConfig cconfig = null;
        try {
          cconfig = new PrivateConsumerConfig();
        } catch (WSSException ex) {
          throw new SAXException(ex.getMessage());
        }

        ((PrivateConsumerConfig) cconfig)._mact = _actorURI;

        // The consumer's _mact was just copied from _actorURI, which is null when the enclosing
        // serverServiceConfig had no non-blank actoruri; getTimeCon later receives it for
        // addTimestamp.
        _cconfig = cconfig;
        _parent[++_ppos] = SRCSC;
        _state[++_spos] = 7;
      } else if ("properties".equals(uri)) {
        // Properties directly under serverServiceConfig go to each config that is non-null at this
        // moment. Depending on the order of the children, that may be one, both or neither.
        if (_gconfig!=null) {
          setProperty(_gconfig._props, attr);
        }
        if (_cconfig!=null) {
          setProperty(_cconfig._props, attr);
        }
        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // State 6 is inside the response generator. Its children fill named registries and shared
    // vectors that are turned into arrays when the generator element ends.
    case 6:
      if ("integrity".equals(uri)) {
        // Across the four getRefPart calls, the first flag is true for generator parts and false
        // for the required consumer parts, and the second is true for the integrity kinds and
        // false for the confidentiality kinds.
        PrivateCommonConfig.ReferencePartConfImpl rp = getRefPart(attr, uri, true, true);

        // Only parts with a non-empty name go into _nInt, which signingInfo/partReference in the
        // binding tree searches. An unnamed part can never be referenced from there.
        if (rp._name!=null && rp._name.length()>0) {
          _nInt.put(rp._name, rp);
        }

        // _rp holds the part open so that the messageParts children in state 11 can be attached
        // when this element ends.
        _rp = rp;

        _parent[++_ppos] = "integrity";
        _state[++_spos] = 11;
      } else if ("confidentiality".equals(uri)) {
        PrivateCommonConfig.ReferencePartConfImpl rp = getRefPart(attr, uri, true, false);

        if (rp._name!=null && rp._name.length()>0) {
          _nConf.put(rp._name, rp);
        }

        _rp = rp;

        _parent[++_ppos] = "confidentiality";
        _state[++_spos] = 12;
      } else if ("securityToken".equals(uri)) {
        // Each securityToken is registered by name in _nToken and appended to _v3. _v3 becomes the
        // generator's _stokens array when the generator ends.
        PrivateGeneratorConfig.TokenGeneratorConfImpl tk = getSecToken(attr);

        if (tk._name!=null && tk._name.length()>0) {
          _nToken.put(tk._name, tk);
        }

        ((Vector ) _v3).addElement(tk);

        ((PrivateGeneratorConfig) _gconfig)._treq = true;

        _parent[++_ppos] = "securityToken";
        _state[++_spos] = 1;
      } else if ("addTimestamp".equals(uri)) {
        // The timestamp generator is built with the generator's actor read above. A WSSException
        // from it is rethrown as SAXException with the same message.
        PrivateGeneratorConfig.TimestampGeneratorConfImpl ts = null;
        try {
          ts = getTimeGen(attr, ((PrivateGeneratorConfig) _gconfig)._tact);
        } catch (WSSException ex) {
          throw new SAXException(ex.getMessage());
        }

        ((PrivateGeneratorConfig) _gconfig)._tsgen = ts;
        ((PrivateGeneratorConfig) _gconfig)._tsreq = true;

        _parent[++_ppos] = "addTimestamp";
        _state[++_spos] = 13;
      } else if ("properties".equals(uri)) {
        // Properties directly under the generator go only to _gconfig._props.
        setProperty(_gconfig._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // State 7 mirrors state 6 for the request consumer and uses the required-part registries
    // _nRInt, _nRConf and _nRToken.
    case 7:
      if ("requiredIntegrity".equals(uri)) {
        PrivateCommonConfig.ReferencePartConfImpl rp = getRefPart(attr, uri, false, true);

        // Named required-integrity parts go into _nRInt. Consumer signingInfo/partReference and
        // the caller part check both look names up there.
        if (rp._name!=null && rp._name.length()>0) {
          _nRInt.put(rp._name, rp);
        }

        _rp = rp;

        _parent[++_ppos] = "requiredIntegrity";
        _state[++_spos] = 14;
      } else if ("requiredConfidentiality".equals(uri)) {
        PrivateCommonConfig.ReferencePartConfImpl rp = getRefPart(attr, uri, false, false);

        if (rp._name!=null && rp._name.length()>0) {
          _nRConf.put(rp._name, rp);
        }

        _rp = rp;

        _parent[++_ppos] = "requiredConfidentiality";
        _state[++_spos] = 15;
      } else if ("requiredSecurityToken".equals(uri)) {
        // Required tokens are registered in _nRToken and appended to _v3, which becomes _stokens
        // when the consumer ends. The binding's tokenConsumer later registers under the same map,
        // so an equal name replaces this entry.
        PrivateConsumerConfig.TokenConsumerConfImpl tk = getReqSecToken(attr);

        if (tk._name!=null && tk._name.length()>0) {
          _nRToken.put(tk._name, tk);
        }

        ((Vector ) _v3).addElement(tk);

        ((PrivateConsumerConfig)_cconfig)._treq = true;

        _parent[++_ppos] = "requiredSecurityToken";
        _state[++_spos] = 1;
      } else if ("caller".equals(uri)) {
        ((PrivateConsumerConfig) _cconfig)._caller = getCaller(attr);
        ((PrivateConsumerConfig) _cconfig)._lreq = true;

        // The caller is stored now, but its part name is resolved only at the consumer's end
        // element, so the referenced part may be declared after the caller.
        _parent[++_ppos] = "caller";
        _state[++_spos] = 17;
      } else if ("addTimestamp".equals(uri)) {
        // The timestamp consumer receives the consumer's _mact. That value came from
        // serverServiceConfig, not from an attribute of this element.
        PrivateConsumerConfig.TimestampConsumerConfImpl ts = getTimeCon(attr, ((PrivateConsumerConfig) _cconfig)._mact);

        ((PrivateConsumerConfig) _cconfig)._tscon = ts;
        ((PrivateConsumerConfig) _cconfig)._tsreq = true;

        _parent[++_ppos] = "addTimestamp";
        _state[++_spos] = 16;
      } else if ("properties".equals(uri)) {
        setProperty(_cconfig._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Integrity and confidentiality parts of the generator take messageParts with a null usage.
    // Each part is appended to _v4 until the enclosing element ends.
    case 11:
      if ("messageParts".equals(uri)) {
        PrivateCommonConfig.PartConfImpl part = getPart(attr, null);
        ((Vector ) _v4).addElement(part);

        _parent[++_ppos] = "messageParts";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    case 12:
      if ("messageParts".equals(uri)) {
        PrivateCommonConfig.PartConfImpl part = getPart(attr, null);
        ((Vector ) _v4).addElement(part);

        _parent[++_ppos] = "messageParts";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // State 13 is inside the generator's addTimestamp, so properties go to the timestamp generator
    // created on entry.
    case 13:
      if ("properties".equals(uri)) {
        setProperty(_gconfig._tsgen._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    case 14:
      if ("messageParts".equals(uri)) {
        // Required parts pass the usage of the enclosing part held in _rp, which was set when
        // requiredIntegrity or requiredConfidentiality started.
        PrivateCommonConfig.PartConfImpl part = getPart(attr, _rp._usage);
        ((Vector ) _v4).addElement(part);

        _parent[++_ppos] = "messageParts";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    case 15:
      if ("messageParts".equals(uri)) {
        PrivateCommonConfig.PartConfImpl part = getPart(attr, _rp._usage);
        ((Vector ) _v4).addElement(part);

        _parent[++_ppos] = "messageParts";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Properties under caller are added to the caller object that state 7 stored on the consumer.
    case 17:
      if ("properties".equals(uri)) {
        setProperty(((PrivateConsumerConfig) _cconfig)._caller._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Properties under the consumer's addTimestamp go to the timestamp consumer created on entry.
    case 16:
      if ("properties".equals(uri)) {
        setProperty(((PrivateConsumerConfig) _cconfig)._tscon._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Any state value not handled above fails the parse with message key 040 and the offending
    // state number.
    default:
      throw new SAXException(WSSMessages.getString("040",
                                                   new Integer(_state[_spos])));
    }
  }

  // End element
  protected void _extEndElement(String uri) throws SAXException
  {
    // End elements pop both stacks only when uri equals the name on top of _parent. Several states
    // first collect the vectors filled by their children into typed arrays.
    switch (_state[_spos]) {
    case 0:
      unknownEndElement(uri, _parent, _ppos, _xml);
      break;

    // These states gathered nothing of their own, so a matching end tag only pops. A mismatched
    // tag goes to unknownEndElement.
    case 1:
    case 4:
    case 13:
    case 16:
    case 17:
      if (_parent[_ppos].equals(uri)) {
        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // States 2 and 3 pop only on their own end tag and ignore the rest. End tags of skipped
    // descriptions or ports arrive here while their name is not on the stack, and must pass
    // silently.
    case 2:
    case 3:
      if (_parent[_ppos].equals(uri)) {
        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      }
      break;

    // _actorURI is cleared so that a later serverServiceConfig without actoruri does not hand this
    // actor to its consumer.
    case 5:
      if (_parent[_ppos].equals(uri)) {
        _actorURI = null;

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // When the generator ends, _v1 holds the integrity parts completed in state 11, _v2 the
    // confidentiality parts from state 12, and _v3 the tokens from state 6. Each list is copied
    // into an array only when non-empty, and then a nonce manager is attached.
    case 6:
      if (_parent[_ppos].equals(uri)) {
        // Make sure we retrieve all messages stored as vector.
        int size = 0;

        if ((size=_v1.size())>0) {
          PrivateCommonConfig.ReferencePartConfImpl[] rp = 
            (PrivateCommonConfig.ReferencePartConfImpl[] )
                     new PrivateCommonConfig.ReferencePartConfImpl[size];
          for (int index=0; index<size; index++) {
            rp[index] = (PrivateCommonConfig.ReferencePartConfImpl)_v1.elementAt(index);
          }
          ((PrivateGeneratorConfig) _gconfig)._iparts = rp;
          // Clearing each vector after copying lets the consumer and the binding tree reuse the
          // same vectors without seeing the generator's entries.
          _v1.removeAllElements();
        }

        if ((size=_v2.size())>0) {
          PrivateCommonConfig.ReferencePartConfImpl[] rp = 
            (PrivateCommonConfig.ReferencePartConfImpl[]) 
                     new PrivateCommonConfig.ReferencePartConfImpl[size];
          for (int index=0; index<size; index++) {
            rp[index] = (PrivateCommonConfig.ReferencePartConfImpl) _v2.elementAt(index);
          }
          ((PrivateGeneratorConfig) _gconfig)._cparts = rp;
          _v2.removeAllElements();
        }

        if ((size=_v3.size())>0) {
          PrivateGeneratorConfig.TokenGeneratorConfImpl[] rp =
             (PrivateGeneratorConfig.TokenGeneratorConfImpl[]) 
                      new PrivateGeneratorConfig.TokenGeneratorConfImpl[size];
          for (int index=0; index<size; index++) {
            rp[index] = (PrivateGeneratorConfig.TokenGeneratorConfImpl) _v3.elementAt(index);
          }
          ((PrivateGeneratorConfig) _gconfig)._stokens = rp;
          _v3.removeAllElements();
        }

        ((PrivateGeneratorConfig) _gconfig)._nmgr = NonceManagerFactory.getInstance();

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Consumer end: the same three vectors become _iparts, _cparts and _stokens, and are cleared.
    // Then the caller's part name is resolved and a nonce manager is attached.
    case 7:
      if (_parent[_ppos].equals(uri)) {
        // Make sure we retrieve all messages stored as vector.
        int size = 0;

        if ((size=_v1.size())>0) {
          PrivateCommonConfig.ReferencePartConfImpl[] rp =
            (PrivateCommonConfig.ReferencePartConfImpl[]) 
                     new PrivateCommonConfig.ReferencePartConfImpl[size];
          for (int index=0; index<size; index++) {
            rp[index] = (PrivateCommonConfig.ReferencePartConfImpl) _v1.elementAt(index);
          }
          ((PrivateConsumerConfig) _cconfig)._iparts = rp;
          _v1.removeAllElements();
        }

        if ((size=_v2.size())>0) {
          PrivateCommonConfig.ReferencePartConfImpl[] rp =
            (PrivateCommonConfig.ReferencePartConfImpl[]) 
                     new PrivateCommonConfig.ReferencePartConfImpl[size];
          for (int index=0; index<size; index++) {
            rp[index] = (PrivateCommonConfig.ReferencePartConfImpl) _v2.elementAt(index);
          }
          ((PrivateConsumerConfig) _cconfig)._cparts = rp;
          _v2.removeAllElements();
        }

        if ((size=_v3.size())>0) {
          PrivateConsumerConfig.TokenConsumerConfImpl[] rp =
            (PrivateConsumerConfig.TokenConsumerConfImpl[]) 
                     new PrivateConsumerConfig.TokenConsumerConfImpl[size];
          for (int index=0; index<size; index++) {
            rp[index] = (PrivateConsumerConfig.TokenConsumerConfImpl) _v3.elementAt(index);
          }
          ((PrivateConsumerConfig) _cconfig)._stokens = rp;
          _v3.removeAllElements();
        }

        // A caller part name is searched first among the required integrity parts and then among
        // the required confidentiality parts. A name found in neither fails with key 044, the name
        // and the path "caller/@part".
        String name = null;
        PrivateCommonConfig.ReferencePartConfImpl rp = null;
        // Make sure the caller element references a valid element.
        if (((PrivateConsumerConfig) _cconfig)._caller!=null &&
                    (name=((PrivateConsumerConfig) _cconfig)._caller._pname)!=null && name.length()>0) {
          if ((rp=(PrivateCommonConfig.ReferencePartConfImpl) _nRInt.get(name))==null) {
            rp = (PrivateCommonConfig.ReferencePartConfImpl) _nRConf.get(name);
          }
          if (rp==null) {
            StringBuffer elem = new StringBuffer("caller");
            Object[] object = { name, elem.append("/@part").toString() };
            throw new SAXException(WSSMessages.getString("044", object));
          }

          // The matched part is flagged as the caller's part and linked back from the caller, so
          // both sides refer to the same object.
          rp._caller = true;
          ((PrivateConsumerConfig) _cconfig)._caller._part = rp;
        }

        ((PrivateConsumerConfig) _cconfig)._nmgr = NonceManagerFactory.getInstance();
                    
        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // An integrity element with at least one messageParts gets those parts as an array, is
    // appended to _v1 and sets _sreq. One with no messageParts is not appended to _v1, although it
    // stays in _nInt if it is named.
    case 11:
      if (_parent[_ppos].equals(uri)) {
        // Make sure we retrieve all messages stored as vector.
        int size = 0;

        if ((size=_v4.size())>0) {
          PrivateCommonConfig.PartConfImpl[] prt = 
             (PrivateCommonConfig.PartConfImpl[]) 
                      new PrivateCommonConfig.PartConfImpl[size];
          for (int index=0; index<size; index++) {
            prt[index] = (PrivateCommonConfig.PartConfImpl) _v4.elementAt(index);
          }

          _rp._parts = prt;

          ((Vector ) _v1).addElement(_rp);

          ((PrivateGeneratorConfig) _gconfig)._sreq = true;

          _rp = null;

          // _v4 is emptied so that the next integrity or confidentiality element starts with no
          // message parts.
          _v4.removeAllElements();
        }

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Same packaging for confidentiality, except that the completed part goes to _v2 and sets
    // _ereq.
    case 12:
      if (_parent[_ppos].equals(uri)) {
        // Make sure we retrieve all messages stored as vector.
        int size = 0;

        if ((size=_v4.size())>0) {
          PrivateCommonConfig.PartConfImpl[] prt = 
             (PrivateCommonConfig.PartConfImpl[]) 
                      new PrivateCommonConfig.PartConfImpl[size];
          for (int index=0; index<size; index++) {
            prt[index] = (PrivateCommonConfig.PartConfImpl) _v4.elementAt(index);
          }

          _rp._parts = prt;

          ((Vector ) _v2).addElement(_rp);

          ((PrivateGeneratorConfig) _gconfig)._ereq = true;

          _rp = null;

          _v4.removeAllElements();
        }

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Required integrity: the parts are attached, the part is appended to _v1 and _vreq is set.
    // The next required part started in state 7 replaces _rp.
    case 14:
      if (_parent[_ppos].equals(uri)) {
        // Make sure we retrieve all messages stored as vector.
        int size = 0;

        if ((size=_v4.size())>0) {
          PrivateCommonConfig.PartConfImpl[] prt = 
            (PrivateCommonConfig.PartConfImpl[]) 
                     new PrivateCommonConfig.PartConfImpl[size];
          for (int index=0; index<size; index++) {
            prt[index] = (PrivateCommonConfig.PartConfImpl) _v4.elementAt(index);
          }

          _rp._parts = prt;

          ((Vector ) _v1).addElement(_rp);

          ((PrivateConsumerConfig) _cconfig)._vreq = true;

          _v4.removeAllElements();
        }

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Required confidentiality: the completed part goes to _v2 and sets _dreq.
    case 15:
      if (_parent[_ppos].equals(uri)) {
        // Make sure we retrieve all messages stored as vector.
        int size = 0;

        if ((size=_v4.size())>0) {
          PrivateCommonConfig.PartConfImpl[] prt =
            (PrivateCommonConfig.PartConfImpl[]) 
                     new PrivateCommonConfig.PartConfImpl[size];
          for (int index=0; index<size; index++) {
            prt[index] = (PrivateCommonConfig.PartConfImpl) _v4.elementAt(index);
          }

          _rp._parts =  prt;

          ((Vector ) _v2).addElement(_rp);

          ((PrivateConsumerConfig) _cconfig)._dreq = true;

          _v4.removeAllElements();
        }

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // An end element in a state with no branch here fails with key 040 and the state number.
    default:
      throw new SAXException(WSSMessages.getString("040",
                                                   new Integer(_state[_spos])));
    }
  }

  // WS-Secure Binding Extensions types
  private static final String WSB             = "com.ibm.etools.webservice.wsbnd:WSBinding";
  /**
   * Names of the binding tree's root, description, port, generator and consumer elements. The
   * DLINK and PLINK attribute names above are reused for the link attributes.
   */
  private static final String DBB             = "wsdescBindings";
  private static final String PBB             = "pcBindings";
  private static final String SRGBC           = "securityResponseGeneratorBindingConfig";
  private static final String SRCBC           = "securityRequestConsumerBindingConfig";

  // Start element
  protected void _bndStartElement(String uri, Attributes attr) throws SAXException
  {
    // The binding tree uses the same pair of stacks. States 8 and 9 hold the generator and
    // consumer bindings, 31 to 35 and 51 to 56 their direct children, and 41 to 43 and 61 to 62
    // deeper levels.
    switch (_state[_spos]) {
    case 0:
      if (WSB.equals(uri)) {
        _parent[++_ppos] = WSB;
        _state[++_spos] = 2;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Here, unlike the extension tree, a child of a leaf element is reported through
    // unknownStartElement and then also fails the parse with key 040.
    case 1:
      unknownStartElement(uri, _parent, _ppos, _xml);
      throw new SAXException(WSSMessages.getString("040",
                                                   new Integer(_state[_spos])));

    // Description selection matches the extension tree: only the description whose trimmed DLINK
    // equals _sdesc is pushed, and other siblings are skipped without error.
    case 2:
      if (DBB.equals(uri)) {
        String tname = WSSUtils.trim(attr.getValue(DLINK));
        if (tname!=null && tname.equals(_sdesc)) {
          _parent[++_ppos] = DBB;
          _state[++_spos] = 3;
        }
      }
      break;

    case 3:
      if (PBB.equals(uri)) {
        String tname = WSSUtils.trim(attr.getValue(PLINK));
        if (tname!=null && tname.equals(_sport)) {
          _parent[++_ppos] = PBB;
          // The matching port goes straight to state 5, because the binding tree has no
          // serverServiceConfig level between the port and the two configurations.
          _state[++_spos] = 5;
        }
      }
      break;

    // Binding settings attach to configs created by the extension tree. If the needed config is
    // still null, the parse fails with key 043 and the element name. Unrecognised children are not
    // pushed and not reported.
    case 5:
      if (SRGBC.equals(uri)) {
        if (_gconfig==null)
          throw new SAXException(WSSMessages.getString("043",uri));
        _parent[++_ppos] = SRGBC;
        _state[++_spos] = 8;
      } else if (SRCBC.equals(uri)) {
        if (_cconfig==null)
          throw new SAXException(WSSMessages.getString("043",uri));
        _parent[++_ppos] = SRCBC;
        _state[++_spos] = 9;
      } else if ("properties".equals(uri)) {
        // Properties at this level go to each existing config, as in the extension tree.
        if (_gconfig!=null) {
          setProperty(_gconfig._props, attr);
        }
        if (_cconfig!=null) {
          setProperty(_cconfig._props, attr);
        }
        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      }
      break;

    // State 8 is inside the generator binding. Each child is held in a single field (_sg, _eg,
    // _kig, _kl, _tg) until its end element stores it in a vector or registry.
    case 8:
      if ("signingInfo".equals(uri)) {
        // getSigGen and getEncGen receive the whole generator config, while getKeyInfoGen and
        // getTokenGen receive only its _factory.
        PrivateGeneratorConfig.SignatureGeneratorConfImpl sg = getSigGen(attr, ((PrivateGeneratorConfig) _gconfig));
        _sg = sg;

        _parent[++_ppos] = "signingInfo";
        _state[++_spos] = 31;
      } else if ("encryptionInfo".equals(uri)) {
        PrivateGeneratorConfig.EncryptionGeneratorConfImpl eg = getEncGen(attr, ((PrivateGeneratorConfig) _gconfig));
        _eg = eg;

        _parent[++_ppos] = "encryptionInfo";
        _state[++_spos] = 32;
      } else if ("keyInfo".equals(uri)) {
        PrivateGeneratorConfig.KeyInfoGeneratorConfImpl kig = getKeyInfoGen(attr, ((PrivateGeneratorConfig) _gconfig)._factory);
        _kig = kig;

        _parent[++_ppos] = "keyInfo";
        _state[++_spos] = 33;
      } else if ("keyLocator".equals(uri)) {
        // The key locator's keys are collected in _v1 while it is open. Its end element builds the
        // locator and registers it in _nKLoc by name.
        _kl = getKeyLoc(attr);

        _parent[++_ppos] = "keyLocator";
        _state[++_spos] = 34;
      } else if ("tokenGenerator".equals(uri)) {
        PrivateGeneratorConfig.TokenGeneratorConfImpl tg = getTokenGen(attr, ((PrivateGeneratorConfig) _gconfig)._factory);
        _tg = tg;

        _parent[++_ppos] = "tokenGenerator";
        _state[++_spos] = 35;
      } else if ("properties".equals(uri)) {
        setProperty(_gconfig._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // State 9 mirrors state 8 for the request consumer and adds trustAnchor, whose keystore
    // becomes a named trust store when it ends.
    case 9:
      if ("signingInfo".equals(uri)) {
        PrivateConsumerConfig.SignatureConsumerConfImpl sc = getSigCon(attr, ((PrivateConsumerConfig) _cconfig));
        _sc = sc;

        _parent[++_ppos] = "signingInfo";
        _state[++_spos] = 51;
      } else if ("encryptionInfo".equals(uri)) {
        PrivateConsumerConfig.EncryptionConsumerConfImpl ec = getEncCon(attr, ((PrivateConsumerConfig) _cconfig));
        _ec = ec;

        _parent[++_ppos] = "encryptionInfo";
        _state[++_spos] = 52;
      } else if ("keyInfo".equals(uri)) {
        PrivateConsumerConfig.KeyInfoConsumerConfImpl kic = getKeyInfoCon(attr, ((PrivateConsumerConfig) _cconfig)._factory);
        _kic = kic;

        _parent[++_ppos] = "keyInfo";
        _state[++_spos] = 53;
      } else if ("keyLocator".equals(uri)) {
        _kl = getKeyLoc(attr);

        _parent[++_ppos] = "keyLocator";
        _state[++_spos] = 54;
      } else if ("tokenConsumer".equals(uri)) {
        PrivateConsumerConfig.TokenConsumerConfImpl tc = getTokenCon(attr, ((PrivateConsumerConfig) _cconfig)._factory);
        _tc = tc;

        _parent[++_ppos] = "tokenConsumer";
        _state[++_spos] = 55;
      } else if ("trustAnchor".equals(uri)) {
        // The trust anchor name is held in _nameTA until the end of trustAnchor, where the
        // keystore is registered under it.
        _nameTA = WSSUtils.trim(attr.getValue("name"));

        _parent[++_ppos] = "trustAnchor";
        _state[++_spos] = 56;
      } else if ("properties".equals(uri)) {
        setProperty(_cconfig._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Canonicalization and signature methods both enter state 41. _a keeps the algorithm just
    // read, so properties inside either of them attach to that algorithm.
    case 31:
      if ("canonicalizationMethod".equals(uri)) {
        ((PrivateGeneratorConfig.SignatureGeneratorConfImpl) _sg)._cmethod = _a = getAlgorithm(attr, "signingInfo", uri);

        _parent[++_ppos] = "canonicalizationMethod";
        _state[++_spos] = 41;
      } else if ("signatureMethod".equals(uri)) {
        ((PrivateGeneratorConfig.SignatureGeneratorConfImpl) _sg)._smethod = _a = getAlgorithm(attr, "signingInfo", uri);

        _parent[++_ppos] = "signatureMethod";
        _state[++_spos] = 41;
      } else if ("signingKeyInfo".equals(uri)) {
        // Only the key-info name is stored here. It is resolved against _nKInfo when the generator
        // binding ends, so keyInfo may appear before or after signingInfo within the same binding.
        String tname = WSSUtils.trim(attr.getValue("keyinfoRef"));
        ((PrivateGeneratorConfig.SignatureGeneratorConfImpl) _sg)._kiname = tname;

        _parent[++_ppos] = "signingKeyInfo";
        _state[++_spos] = 1;
      } else if ("partReference".equals(uri)) {
        // A non-empty part name must match a generator integrity part from _nInt. Otherwise the
        // parse fails with key 044 and the path "signingInfo/partReference/@part". A blank name
        // leaves _reference unset but still enters state 42.
        String tname = WSSUtils.trim(attr.getValue("part"));
        if (tname!=null && tname.length()>0) {
          PrivateCommonConfig.ReferencePartConfImpl rp = (PrivateCommonConfig.ReferencePartConfImpl) _nInt.get(tname);
          if (rp==null) {
            StringBuffer buffer = new StringBuffer("signingInfo/");
            buffer.append(uri)
              .append("/@").append("part");
            throw new SAXException(WSSMessages.getString("044",
                                                         new Object[] { tname, buffer.toString() }));
          }
          ((PrivateGeneratorConfig.SignatureGeneratorConfImpl) _sg)._reference = rp;
        }

        _parent[++_ppos] = "partReference";
        _state[++_spos] = 42;
      } else if ("properties".equals(uri)) {
        setProperty(_sg._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // The consumer signature follows the same pattern but searches _nRInt and enters state 61 for
    // digest and transform.
    case 51:
      if ("canonicalizationMethod".equals(uri)) {
        ((PrivateConsumerConfig.SignatureConsumerConfImpl) _sc)._cmethod = _a = getAlgorithm(attr, "signingInfo", uri);

        _parent[++_ppos] = "canonicalizationMethod";
        _state[++_spos] = 41;
      } else if ("signatureMethod".equals(uri)) {
        ((PrivateConsumerConfig.SignatureConsumerConfImpl) _sc)._smethod = _a = getAlgorithm(attr, "signingInfo", uri);

        _parent[++_ppos] = "signatureMethod";
        _state[++_spos] = 41;
      } else if ("signingKeyInfo".equals(uri)) {
        String tname = WSSUtils.trim(attr.getValue("keyinfoRef"));
        ((PrivateConsumerConfig.SignatureConsumerConfImpl) _sc)._kiname = tname;

        _parent[++_ppos] = "signingKeyInfo";
        _state[++_spos] = 1;
      } else if ("partReference".equals(uri)) {
        String tname = WSSUtils.trim(attr.getValue("part"));
        if (tname!=null && tname.length()>0) {
          PrivateCommonConfig.ReferencePartConfImpl rp = (PrivateCommonConfig.ReferencePartConfImpl) _nRInt.get(tname);
          if (rp==null) {
            StringBuffer buffer = new StringBuffer("signingInfo/");
            buffer.append(uri)
              .append("/@").append("part");
            throw new SAXException(WSSMessages.getString("044",
                                                         new Object[] { tname, buffer.toString() }));
          }
          ((PrivateConsumerConfig.SignatureConsumerConfImpl) _sc)._reference = rp;
        }

        _parent[++_ppos] = "partReference";
        _state[++_spos] = 61;
      } else if ("properties".equals(uri)) {
        setProperty(_sc._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Encryption info resolves partReference against _nConf. Its partReference enters leaf state
    // 1, so it accepts no digest or transform children.
    case 32:
      if ("encryptionMethod".equals(uri)) {
        ((PrivateGeneratorConfig.EncryptionGeneratorConfImpl) _eg)._dmethod = _a = getAlgorithm(attr, "encryptionInfo", uri);

        _parent[++_ppos] = "encryptionMethod";
        _state[++_spos] = 41;
      } else if ("keyEncryptionMethod".equals(uri)) {
        ((PrivateGeneratorConfig.EncryptionGeneratorConfImpl) _eg)._kmethod = _a = getAlgorithm(attr, "encryptionInfo", uri);

        _parent[++_ppos] = "keyEncryptionMethod";
        _state[++_spos] = 41;
      } else if ("encryptionKeyInfo".equals(uri)) {
        String tname = WSSUtils.trim(attr.getValue("keyinfoRef"));
        ((PrivateGeneratorConfig.EncryptionGeneratorConfImpl) _eg)._kiname = tname;

        _parent[++_ppos] = "encryptionKeyInfo";
        _state[++_spos] = 1;
      } else if ("partReference".equals(uri)) {
        String tname = WSSUtils.trim(attr.getValue("part"));
        if (tname!=null && tname.length()>0) {
          PrivateCommonConfig.ReferencePartConfImpl rp = (PrivateCommonConfig.ReferencePartConfImpl) _nConf.get(tname);
          if (rp==null) {
            StringBuffer buffer = new StringBuffer("encryptionInfo/");
            buffer.append(uri)
              .append("/@").append("part");
            throw new SAXException(WSSMessages.getString("044",
                                                         new Object[] { tname, buffer.toString() }));
          }
          ((PrivateGeneratorConfig.EncryptionGeneratorConfImpl) _eg)._reference = rp;
        }

        _parent[++_ppos] = "partReference";
        _state[++_spos] = 1;
      } else if ("properties".equals(uri)) {
        setProperty(_eg._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Consumer encryption info resolves its part against the required confidentiality parts in
    // _nRConf.
    case 52:
      if ("encryptionMethod".equals(uri)) {
        ((PrivateConsumerConfig.EncryptionConsumerConfImpl) _ec)._dmethod = _a = getAlgorithm(attr, "encryptionInfo", uri);

        _parent[++_ppos] = "encryptionMethod";
        _state[++_spos] = 41;
      } else if ("keyEncryptionMethod".equals(uri)) {
        ((PrivateConsumerConfig.EncryptionConsumerConfImpl) _ec)._kmethod = _a = getAlgorithm(attr, "encryptionInfo", uri);

        _parent[++_ppos] = "keyEncryptionMethod";
        _state[++_spos] = 41;
      } else if ("encryptionKeyInfo".equals(uri)) {
        String tname = WSSUtils.trim(attr.getValue("keyinfoRef"));
        ((PrivateConsumerConfig.EncryptionConsumerConfImpl) _ec)._kiname = tname;

        _parent[++_ppos] = "encryptionKeyInfo";
        _state[++_spos] = 1;
      } else if ("partReference".equals(uri)) {
        String tname = WSSUtils.trim(attr.getValue("part"));
        if (tname!=null && tname.length()>0) {
          PrivateCommonConfig.ReferencePartConfImpl rp = (PrivateCommonConfig.ReferencePartConfImpl) _nRConf.get(tname);
          if (rp==null) {
            StringBuffer buffer = new StringBuffer("encryptionInfo/");
            buffer.append(uri)
              .append("/@").append("part");
            throw new SAXException(WSSMessages.getString("044",
                                                         new Object[] { tname, buffer.toString() }));
          }
          ((PrivateConsumerConfig.EncryptionConsumerConfImpl) _ec)._reference = rp;
        }

        _parent[++_ppos] = "partReference";
        _state[++_spos] = 1;
      } else if ("properties".equals(uri)) {
        setProperty(_ec._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Generator (34) and consumer (54) key locators share these children. Each keys element is
    // appended to _v1, which the end element turns into the key list.
    case 34:
    case 54:
      if ("keyStore".equals(uri)) {
        _kl._kstore = getKeyStore(attr);

        _parent[++_ppos] = "keyStore";
        _state[++_spos] = 1;
      } else if ("keys".equals(uri)) {
        PrivateCommonConfig.KeyInformationConfImpl ki = getKeyInfo(attr);
        ((Vector) _v1).addElement(ki);

        _parent[++_ppos] = "keys";
        _state[++_spos] = 1;
      } else if ("properties".equals(uri)) {
        setProperty(_kl._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // The locator name is kept for resolution at the binding's end. A non-empty keynameRef is
    // replaced by X509Data.encodeDName's result, and the trimmed text is kept when the encoder
    // returns null or an empty string.
    case 33:
      if ("keyLocatorMapping".equals(uri)) {
        _kig._klname = WSSUtils.trim(attr.getValue("locatorRef"));

        String tname = WSSUtils.trim(attr.getValue("keynameRef"));
        if (tname!=null && tname.length()>0) {
          String name = X509Data.encodeDName(tname);
          if (name!=null && name.length()>0) {
            tname = name;
          }
        }
        _kig._keyname = tname;

        _parent[++_ppos] = "keyLocatorMapping";
        _state[++_spos] = 1;
      } else if ("tokenReference".equals(uri)) {
        // The token name is resolved against _nToken when the generator binding ends. The entry it
        // finds is marked for signing or encryption, depending on which operation uses this key
        // info.
        PrivateGeneratorConfig.KeyInfoGeneratorConfImpl tmp = _kig;

        tmp._tgname = WSSUtils.trim(attr.getValue("tokenRef"));

        _parent[++_ppos] = "tokenReference";
        _state[++_spos] = 1;
      } else if ("properties".equals(uri)) {
        setProperty(_kig._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Consumer key info records only the locator name and the token name, and does no key-name
    // encoding.
    case 53:
      if ("keyLocatorMapping".equals(uri)) {
        _kic._klname = WSSUtils.trim(attr.getValue("locatorRef"));

        _parent[++_ppos] = "keyLocatorMapping";
        _state[++_spos] = 1;
      } else if ("tokenReference".equals(uri)) {
        PrivateConsumerConfig.KeyInfoConsumerConfImpl tmp = _kic;
        tmp._tcname = WSSUtils.trim(attr.getValue("tokenRef"));

        _parent[++_ppos] = "tokenReference";
        _state[++_spos] = 1;
      } else if ("properties".equals(uri)) {
        setProperty(_kic._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // State 35 fills the token generator held in _tg. valueType sets the type that partReference
    // later compares.
    case 35:
      if ("valueType".equals(uri)) {
        ((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._type = getValueType(attr);

        _parent[++_ppos] = "valueType";
        _state[++_spos] = 1;
      } else if ("partReference".equals(uri)) {
        // partReference merges this generator into an existing entry of _nSecToken. A missing
        // entry fails with 044, and a different _type fails with 045. The comparison uses the type
        // held when partReference is read, so a later valueType is not part of the check.
        String tname = WSSUtils.trim(attr.getValue("part"));
        if (tname!=null && tname.length()>0) {
          PrivateGeneratorConfig.TokenGeneratorConfImpl tmp = (PrivateGeneratorConfig.TokenGeneratorConfImpl) _nSecToken.get(tname);

          if (tmp==null) {
            StringBuffer buffer = new StringBuffer("tokenGenerator/");
            buffer.append(uri)
              .append("/@").append("part");
            throw new SAXException(WSSMessages.getString("044",
                                                         new Object[] { tname, buffer.toString() }));
          }

          if (!((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._type.equals(tmp._type)) {
            throw new SAXException(WSSMessages.getString("045",
                        new Object[]{ ((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._type, tmp._type}));
          }
          // Use the overloaded setting.
          tmp._name        = ((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._name;
          tmp._type        = ((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._type;
          tmp._clsname     = ((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._clsname;
          tmp._instance    = ((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._instance;
          tmp._cbhandler   = ((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._cbhandler;

          WSSUtils.copyHashtable(((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._props,
                                 tmp._props);

          _tg = tmp;
        }

        _parent[++_ppos] = "partReference";
        _state[++_spos] = 1;
      } else if ("callbackHandler".equals(uri)) {
        ((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._cbhandler = getCbHandler(attr);

        _parent[++_ppos] = "callbackHandler";
        _state[++_spos] = 43;
      } else if ("properties".equals(uri)) {
        setProperty(_tg._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Consumer tokens merge into _nRSecToken entries the same way as generators, but copy no
    // callback handler. certPathSettings opens state 62 for trust settings.
    case 55:
      if ("valueType".equals(uri)) {
        ((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._type = getValueType(attr);

        _parent[++_ppos] = "valueType";
        _state[++_spos] = 1;
      } else if ("partReference".equals(uri)) {
        String tname = WSSUtils.trim(attr.getValue("part"));
        if (tname!=null && tname.length()>0) {
          PrivateConsumerConfig.TokenConsumerConfImpl tmp = 
                     (PrivateConsumerConfig.TokenConsumerConfImpl) _nRSecToken.get(tname);

          if (tmp==null) {
            StringBuffer buffer = new StringBuffer("tokenConsumer/");
            buffer.append(uri)
              .append("/@").append("part");
            throw new SAXException(WSSMessages.getString("044",
                                                         new Object[] { tname, buffer.toString() }));
          }

          if (!((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._type.equals(tmp._type)) {
            throw new SAXException(WSSMessages.getString("045",
                        new Object[]{ ((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._type, tmp._type}));
          }
          // Use the overloaded setting.
          tmp._name        = ((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._name;
          tmp._type        = ((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._type;
          tmp._clsname     = ((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._clsname;
          tmp._instance    = ((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._instance;

          WSSUtils.copyHashtable(((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._props, tmp._props);

          _tc = tmp;
        }

        _parent[++_ppos] = "partReference";
        _state[++_spos] = 1;
      } else if ("certPathSettings".equals(uri)) {
        _parent[++_ppos] = "certPathSettings";
        _state[++_spos] = 62;
      } else if ("properties".equals(uri)) {
        setProperty(_tc._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Only a keyStore child is accepted in trustAnchor. It is kept in _ks until the trustAnchor
    // end element builds the trust store.
    case 56:
      if ("keyStore".equals(uri)) {
        _ks = getKeyStore(attr);

        _parent[++_ppos] = "keyStore";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // trustAnchorRef keeps a name that the consumer binding's end element resolves against _nTAnc.
    // trustAnyCertificate only sets a flag on the token consumer.
    case 62:
      if ("trustAnchorRef".equals(uri)) {
        ((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._taname = WSSUtils.trim(attr.getValue("ref"));

        _parent[++_ppos] = "trustAnchorRef";
        _state[++_spos] = 1;
      } else if ("trustAnyCertificate".equals(uri)) {
        ((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._trustany = true;

        _parent[++_ppos] = "trustAnyCertificate";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // State 41 is entered from every algorithm element, so properties go to whichever algorithm _a
    // currently holds.
    case 41:
      if ("properties".equals(uri)) {
        setProperty(_a._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Inside callbackHandler, key elements use _v1 just as a key locator does. The keystore built
    // at the end receives them.
    case 43:
      if ("keyStore".equals(uri)) {
        _ks = getKeyStore(attr);

        _parent[++_ppos] = "keyStore";
        _state[++_spos] = 1;
      } else if ("key".equals(uri)) {
        PrivateCommonConfig.KeyInformationConfImpl ki = getKeyInfo(attr);
        ((Vector ) _v1).addElement(ki);

        _parent[++_ppos] = "key";
        _state[++_spos] = 1;
      } else if ("basicAuth".equals(uri)) {
        String userid = WSSUtils.trim(attr.getValue("userid"));
        ((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._cbhandler._userid = userid;

        // The password is passed through convertPassword and stored as a char array only when the
        // result is non-null. The userid is stored even when it is null.
        String pwd = convertPassword(WSSUtils.trim(attr.getValue("password")));
        if (pwd!=null) {
          ((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._cbhandler._userpwd = pwd.toCharArray();
        }

        _parent[++_ppos] = "basicAuth";
        _state[++_spos] = 1;
      } else if ("properties".equals(uri)) {
        setProperty(_tg._cbhandler._props, attr);

        _parent[++_ppos] = "properties";
        _state[++_spos] = 1;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Digest method and transform are stored on the signature generator and share state 41 for
    // their properties. The generator's transform also records the element name and the algorithm
    // element name.
    case 42:
      if ("digestMethod".equals(uri)) {
        ((PrivateGeneratorConfig.SignatureGeneratorConfImpl) _sg)._dmethod = _a = getAlgorithm(attr, "partReference", uri);

        _parent[++_ppos] = "digestMethod";
        _state[++_spos] = 41;
      } else if ("transform".equals(uri)) {
        ((PrivateGeneratorConfig.SignatureGeneratorConfImpl) _sg)._transform = _a = getAlgorithm(attr, "partReference",
                                                                                     uri);
        _a._elemName = "partReference";
        _a._algoName = uri;

        _parent[++_ppos] = "transform";
        _state[++_spos] = 41;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    // The consumer signature's partReference accepts the same digestMethod and transform children.
    case 61:
      if ("digestMethod".equals(uri)) {
        ((PrivateConsumerConfig.SignatureConsumerConfImpl) _sc)._dmethod = _a = getAlgorithm(attr, "partReference", uri);

        _parent[++_ppos] = "digestMethod";
        _state[++_spos] = 41;
      } else if ("transform".equals(uri)) {
        ((PrivateConsumerConfig.SignatureConsumerConfImpl) _sc)._transform = _a = getAlgorithm(attr, "partReference",
                                                                                     uri);
        _parent[++_ppos] = "transform";
        _state[++_spos] = 41;
      } else {
        unknownStartElement(uri, _parent, _ppos, _xml);
      }
      break;

    default:
      throw new SAXException(WSSMessages.getString("040",
                                                   new Integer(_state[_spos])));
    }
  }

  // End element
  protected void _bndEndElement(String uri) throws SAXException
  {
    // Binding end elements either pop plainly or finish a collected object. The generator and
    // consumer ends also resolve all deferred names.
    switch (_state[_spos]) {
    case 0:
      unknownEndElement(uri, _parent, _ppos, _xml);
      break;

    // These states collect nothing on close, so a matching end tag pops and a mismatched one goes
    // to unknownEndElement.
    case 1:
    case 5:
    case 42:
    case 61:
    case 62:
      if (_parent[_ppos].equals(uri)) {
        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // As in the extension tree, end tags of skipped descriptions or ports do not match the stack
    // top and are ignored.
    case 2:
    case 3:
      if (_parent[_ppos].equals(uri)) {
        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      }
      break;

    // Generator binding end: signatures (_v2, from state 31) and encryptions (_v3, from state 32)
    // are merged into one _ops array ordered by the _order of their part references. Each head's
    // key info is resolved when it first becomes the head.
    case 8:
      if (_parent[_ppos].equals(uri)) {
        // Resolve the key information and merge signatures and encryptions by part order.
        int csc = _v2.size();
        int esc = _v3.size();

        // With no signatures and no encryptions, _ops is left as it was and the merge is skipped.
        if (csc+esc>0) {
          int index = 0;
          int csci = 0;
          int esci = 0;

          Configuration cobject = null;
          Configuration eobject = null;

          // ops has room for every signature and encryption, and each loop places one of them, so
          // the loop ends exactly when the array is full.
          Configuration[] ops = new Configuration[csc+esc];

          while (csci<csc || esci<esc) {
            // A signature head is loaded only when the slot is empty, so its keyinfoRef,
            // locatorRef and tokenRef are resolved once. A name missing from _nKInfo, _nKLoc or
            // _nToken fails with 044 and the attribute path.
            if (cobject==null && csci<csc) {
              cobject = (Configuration) _v2.elementAt(csci);
              String kiname = ((PrivateGeneratorConfig.SignatureGeneratorConfImpl) cobject)._kiname;
              if (kiname!=null && kiname.length()>0) {
                PrivateGeneratorConfig.KeyInfoGeneratorConfImpl kinfo = (PrivateGeneratorConfig.KeyInfoGeneratorConfImpl) _nKInfo.get(kiname);
                if (kinfo==null) {
                  String tmp = "signingInfo/signingKeyInfo/@keyinfoRef";
                  throw new SAXException(WSSMessages.getString("044",
                             new Object[]{ kiname,tmp }));
                }

                String kloc = kinfo._klname;
                if (kloc!=null && kloc.length()>0) {
                  KeyLocator locator = (KeyLocator) _nKLoc.get(kloc);
                  if (locator==null) {
                    String tmp = "keyInfo/keyLocatorMapping/@locatorRef";
                    throw new SAXException(WSSMessages.getString("044",
                               new Object[]{ kloc,tmp }));
                  }
                  kinfo._klocator = locator;
                }

                String tgen = kinfo._tgname;
                if (tgen!=null && tgen.length()>0) {
                  PrivateGeneratorConfig.TokenGeneratorConfImpl toke = (PrivateGeneratorConfig.TokenGeneratorConfImpl) _nToken.get(tgen);
                  if (toke==null) {
                    String tmp = "keyInfo/tokenReference/@tokenRef";
                    throw new SAXException(WSSMessages.getString("044", 
                                  new Object[]{ tgen,tmp }));
                  }
                  // The token generator found through key info is flagged for signing and linked
                  // into that key info.
                  toke._sign = true;
                  kinfo._tgen = toke;
                }

                ((PrivateGeneratorConfig.SignatureGeneratorConfImpl) cobject)._kinfo = kinfo;
              }
            }

            // Encryption heads are resolved in the same way, except that the token they reach is
            // flagged for encryption.
            if (eobject==null && esci<esc) {
              eobject = (Configuration) _v3.elementAt(esci);
              String kiname = ((PrivateGeneratorConfig.EncryptionGeneratorConfImpl) eobject)._kiname;
              if (kiname!=null && kiname.length()>0) {
                PrivateGeneratorConfig.KeyInfoGeneratorConfImpl kinfo = (PrivateGeneratorConfig.KeyInfoGeneratorConfImpl) _nKInfo.get(kiname);
                if (kinfo==null) {
                  String tmp = "encryptionInfo/encryptionKeyInfo/@keyinfoRef";
                  throw new SAXException(WSSMessages.getString("044",
                             new Object[]{ kiname,tmp }));
                }

                String kloc = kinfo._klname;
                if (kloc!=null && kloc.length()>0) {
                  KeyLocator locator =  (KeyLocator) _nKLoc.get(kloc);
                  if (locator==null) {
                    String tmp = "keyInfo/keyLocatorMapping/@locatorRef";
                    throw new SAXException(WSSMessages.getString("044",
                                 new Object[]{ kloc,tmp }));
                  }
                  kinfo._klocator = locator;
                }

                String tgen = kinfo._tgname;
                if (tgen!=null && tgen.length()>0) {
                  PrivateGeneratorConfig.TokenGeneratorConfImpl toke = (PrivateGeneratorConfig.TokenGeneratorConfImpl) _nToken.get(tgen);
                  if (toke==null) {
                    String tmp = "keyInfo/tokenReference/@tokenRef";
                    throw new SAXException(WSSMessages.getString("044", 
                                  new Object[]{ tgen,tmp }));
                  }
                  toke._encrypt = true;
                  kinfo._tgen = toke;
                }

                ((PrivateGeneratorConfig.EncryptionGeneratorConfImpl) eobject)._kinfo = kinfo;
              }
            }

            // When no encryption head is left, the signature head is taken. Example: signatures
            // with orders 1 and 3 and an encryption with order 2 give sig1 (1<=2), then enc2
            // (3>2), then sig3.
            if (eobject==null) {
              ops[index++] = cobject;
              cobject = null;
              csci++;
              continue;
            } else if (cobject!=null && 
                       (((PrivateGeneratorConfig.SignatureGeneratorConfImpl) cobject)._reference == null
                        || ((PrivateGeneratorConfig.EncryptionGeneratorConfImpl) eobject)._reference == null
                        || ((PrivateGeneratorConfig.SignatureGeneratorConfImpl) cobject)._reference._order<=((PrivateGeneratorConfig.EncryptionGeneratorConfImpl) eobject)._reference._order)) {
              // When both heads exist, equal orders, or a head without a part reference (which
              // validation reports later), put the signature first.
              ops[index++] = cobject;
              cobject = null;
              csci++;
              continue;
            } else {
              // The encryption head goes first only when its order is strictly lower than the
              // pending signature's, or when there is no signature head left.
              ops[index++] = eobject;
              eobject = null;
              esci++;
              continue;
            }
          }

          ((PrivateGeneratorConfig) _gconfig)._ops = ops;

          // Both vectors are emptied once merged so that the consumer binding can reuse them.
          _v2.removeAllElements();
          _v3.removeAllElements();
        }

        // Collect the token generators.
        int msz = _v4.size();

        // The token generators completed in state 35 and gathered in _v4 become the generator's
        // _tgens array.
        if (msz>0) {
          PrivateGeneratorConfig.TokenGeneratorConfImpl[] mtok = (PrivateGeneratorConfig.TokenGeneratorConfImpl[])
                     new  PrivateGeneratorConfig.TokenGeneratorConfImpl[msz];
          for (int index=0; index<msz; index++) {
            mtok[index] = (PrivateGeneratorConfig.TokenGeneratorConfImpl) _v4.elementAt(index);
          }
          ((PrivateGeneratorConfig) _gconfig)._tgens = mtok;

          _v4.removeAllElements();
        }

        // Get rid of any reference that we may have left around.
        _nKInfo.clear();
        // The key-info and key-locator names are emptied here, so references from a later binding
        // cannot resolve to this generator's entries.
        _nKLoc.clear();

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      }
      break;

    // Consumer binding end: signatures in _v2 and encryptions in _v3 are not merged but copied in
    // document order into _scons and _econs. Each resolves its key info, locator and token
    // consumer, and fails with 044 on an unknown name.
    case 9:
      if (_parent[_ppos].equals(uri)) {
        // Make sure all elements are properly initialized.
        int msz = _v2.size();
        if (msz>0) {
          PrivateConsumerConfig.SignatureConsumerConfImpl[] csc =
            (PrivateConsumerConfig.SignatureConsumerConfImpl[]) 
                      new PrivateConsumerConfig.SignatureConsumerConfImpl[msz];
          for (int index=0; index<msz; index++) {
            csc[index] = (PrivateConsumerConfig.SignatureConsumerConfImpl) _v2.elementAt(index);

            String kiname = csc[index]._kiname;
            if (kiname!=null && kiname.length()>0) {
              PrivateConsumerConfig.KeyInfoConsumerConfImpl kinfo = (PrivateConsumerConfig.KeyInfoConsumerConfImpl) _nKInfo.get(kiname);
              if (kinfo==null) {
                String tmp = "signingInfo/signingKeyInfo/@keyinfoRef";
                throw new SAXException(WSSMessages.getString("044",
                           new Object[]{ kiname,tmp }));
              }

              String kloc = kinfo._klname;
              if (kloc!=null && kloc.length()>0) {
                KeyLocator locator = (KeyLocator) _nKLoc.get(kloc);
                if (locator==null) {
                  String tmp = "keyInfo/keyLocatorMapping/@locatorRef";
                  throw new SAXException(WSSMessages.getString("044",
                             new Object[]{ kloc,tmp }));
                }
                kinfo._klocator = locator;
              }

              String tcon = kinfo._tcname;
              if (tcon!=null && tcon.length()>0) {
                PrivateConsumerConfig.TokenConsumerConfImpl toke = (PrivateConsumerConfig.TokenConsumerConfImpl) _nRToken.get(tcon);
                if (toke==null) {
                  String tmp = "keyInfo/tokenReference/@tokenRef";
                  throw new SAXException(WSSMessages.getString("044", 
                                new Object[]{ tcon,tmp }));
                }
                // A token consumer reached from signature key info is flagged for verification,
                // and one reached from encryption key info is flagged for decryption.
                toke._verify = true;
                kinfo._tcon = toke;
              }

              csc[index]._kinfo = kinfo;
            }
          }

          ((PrivateConsumerConfig) _cconfig)._scons = csc;

          _v2.removeAllElements();
        }

        msz = _v3.size();
        if (msz>0) {
          PrivateConsumerConfig.EncryptionConsumerConfImpl[] ec =
            (PrivateConsumerConfig.EncryptionConsumerConfImpl[]) 
                      new PrivateConsumerConfig.EncryptionConsumerConfImpl[msz];
          for (int index=0; index<msz; index++) {
            ec[index] = (PrivateConsumerConfig.EncryptionConsumerConfImpl) _v3.elementAt(index);
            
            String kiname = ec[index]._kiname;
            if (kiname!=null && kiname.length()>0) {
              PrivateConsumerConfig.KeyInfoConsumerConfImpl kinfo = (PrivateConsumerConfig.KeyInfoConsumerConfImpl) _nKInfo.get(kiname);
              if (kinfo==null) {
                String tmp = "encryptionInfo/encryptionKeyInfo/@keyinfoRef";
                throw new SAXException(WSSMessages.getString("044",
                           new Object[]{ kiname,tmp }));
              }

              String kloc = kinfo._klname;
              if (kloc!=null && kloc.length()>0) {
                KeyLocator locator = (KeyLocator) _nKLoc.get(kloc);
                if (locator==null) {
                  String tmp = "keyInfo/keyLocatorMapping/@locatorRef";
                  throw new SAXException(WSSMessages.getString("044",
                             new Object[]{ kloc,tmp }));
                }
                kinfo._klocator = locator;
              }

              String tcon = kinfo._tcname;
              if (tcon!=null && tcon.length()>0) {
                PrivateConsumerConfig.TokenConsumerConfImpl toke = (PrivateConsumerConfig.TokenConsumerConfImpl) _nRToken.get(tcon);
                if (toke==null) {
                  String tmp = "keyInfo/tokenReference/@tokenRef";
                  throw new SAXException(WSSMessages.getString("044",
                                new Object[]{ tcon,tmp }));
                }
                toke._decrypt = true;
                kinfo._tcon = toke;
              }

              ec[index]._kinfo = kinfo;
            }
          }

          ((PrivateConsumerConfig) _cconfig)._econs = ec;

          _v3.removeAllElements();
        }

        // The token consumers gathered in _v4 become _tcons. Each non-empty trust anchor name must
        // match a store registered at a trustAnchor end element, or the parse fails with 044.
        msz = _v4.size();
        if (msz>0) {
          PrivateConsumerConfig.TokenConsumerConfImpl[] ltok = (PrivateConsumerConfig.TokenConsumerConfImpl[])
                     new  PrivateConsumerConfig.TokenConsumerConfImpl[msz];
          for (int index=0; index<msz; index++) {
            ltok[index] = (PrivateConsumerConfig.TokenConsumerConfImpl) _v4.elementAt(index);
                
            String tname = ltok[index]._taname;
            if (tname!=null && tname.length()>0) {
              KeyStoreSupport trust = (KeyStoreSupport) _nTAnc.get(tname);
              if (trust==null) {
                String tmp = "certPathSettings/trustAnchorRef/@ref";
                throw new SAXException(WSSMessages.getString("044",
                               new Object[]{ tname,tmp }));
              }
              ltok[index]._tanchor = trust;
            }
          }

          ((PrivateConsumerConfig) _cconfig)._tcons = ltok;

          _v4.removeAllElements();
        }

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // A finished signature generator is queued in _v2 for the ordering merge at the generator end,
    // and the field is cleared for the next signingInfo.
    case 31:
      if (_parent[_ppos].equals(uri)) {
        // Add this element.
        ((Vector ) _v2).addElement(_sg);
        _sg = null;

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
          unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // A finished consumer signature is queued in _v2 for key resolution at the consumer end.
    case 51:
      if (_parent[_ppos].equals(uri)) {
        // Add this element.
        ((Vector ) _v2).addElement(_sc);
        _sc = null;

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
          unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Closing an algorithm element clears _a, so a properties element can no longer reach that
    // algorithm.
    case 41:
      if (_parent[_ppos].equals(uri)) {
        _a = null;

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
          unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Finished encryption generators are queued in _v3 for the merge with the signatures.
    case 32:
      if (_parent[_ppos].equals(uri)) {
        // Add this element.
        ((Vector ) _v3).addElement(_eg);
        _eg = null;

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
          unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    case 52:
      if (_parent[_ppos].equals(uri)) {
        // Add this element.
        ((Vector ) _v3).addElement(_ec);
        _ec = null;

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
          unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Key info becomes resolvable by its _name only once it is closed. A later key info with the
    // same name replaces it in _nKInfo.
    case 33:
      if (_parent[_ppos].equals(uri)) {
        // Make sure we add this element.                                
        _nKInfo.put(((PrivateGeneratorConfig.KeyInfoGeneratorConfImpl) _kig)._name, _kig);
        // Make Collectable.
        _kig = null;

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    case 53:
      if (_parent[_ppos].equals(uri)) {
        // Make sure we add this element.                                
        _nKInfo.put(((PrivateConsumerConfig.KeyInfoConsumerConfImpl) _kic)._name, _kic);
        // Make Collectable.
        _kic = null;

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // A locator with no keys elements gets a null key list rather than an empty array. Either way,
    // _v1 is empty afterwards.
    case 34:
    case 54:
      if (_parent[_ppos].equals(uri)) {
        int kisz = _v1.size();

        // Make sure key information is properly packaged.
        PrivateCommonConfig.KeyInformationConfImpl[] kinfo = null;
        if (kisz>0) {
          kinfo  = new PrivateCommonConfig.KeyInformationConfImpl[kisz];
          for (int index=0; index<kisz; index++) {
            kinfo[index] = (PrivateCommonConfig.KeyInformationConfImpl) _v1.elementAt(index);
          }

          _v1.removeAllElements();
        }

        // Mark this element.
        _kl._kilist = kinfo;

        // State 34 belongs to the generator and 54 to the consumer, so the constants for
        // loadKeyLoc come from the matching config's factory.
        WSSConstants cons =
           (_state[_spos]==34) ? _gconfig._factory.getConstants() : _cconfig._factory.getConstants();

        // Create the key locator and register it by name.
        _nKLoc.put(_kl._name, loadKeyLoc(_kl, cons));

        // Make collectable.
        _kl = null;

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // A finished token generator is queued in _v4 for _tgens and registered in _nToken, which
    // keyInfo tokenReference uses. After a partReference merge, the name registered is the one
    // copied onto the merged entry.
    case 35:
      if (_parent[_ppos].equals(uri)) {
        // Add this token.
        ((Vector ) _v4).addElement(_tg);
        _nToken.put(((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._name, _tg);

        _tg = null;

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
          unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // When a caller exists and its type equals this token's non-null type, the token is marked as
    // the caller's token and receives the caller's properties.
    case 55:
      if (_parent[_ppos].equals(uri)) {
        if (((PrivateConsumerConfig) _cconfig)._caller!=null) {
          if (((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._type != null
              && ((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._type.equals(((PrivateConsumerConfig) _cconfig)._caller._type)) {
            ((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._caller = true;
            ((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._cprops = ((PrivateConsumerConfig) _cconfig)._caller.getProperties();
          }
        }

        // Add this token.
        ((Vector ) _v4).addElement(_tc);
                    
        // Registering in _nRToken replaces any required token with the same name from the
        // extension tree. Key-info resolution at the consumer end then finds this binding entry.
        _nRToken.put(((PrivateConsumerConfig.TokenConsumerConfImpl) _tc)._name, _tc);

        _tc = null;

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
          unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // A trust anchor without a keyStore registers nothing, so a trustAnchorRef naming it fails
    // with 044 at the consumer end. The store is built with no key list.
    case 56:
      if (_parent[_ppos].equals(uri)) {
        if (_ks!=null) {
          // Set-up an internal core keystore.
          KeyStoreSupport trust = KeyStoreSupport.newInstance();
          trust.init(_cconfig._factory.getConstants(), _ks, null, false, -1L);

          _nTAnc.put(_nameTA, trust);

          // Collectable.
          _ks = null;
        }

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
        unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // On the callback handler's end, any keyStore read becomes its trust store, together with the
    // key elements gathered in _v1.
    case 43:
      if (_parent[_ppos].equals(uri)) {
        if (_ks!=null) {
          // Set-up an internal core keystore.
          KeyStoreSupport trust = KeyStoreSupport.newInstance();

          PrivateCommonConfig.KeyInformationConfImpl[] kinfo = null;
          int cur = 0;
          // Make sure key information is properly packaged.
          if ((cur=_v1.size())>0) {
            kinfo = new PrivateCommonConfig.KeyInformationConfImpl[cur];
            for (int index=0; index<cur; index++) {
              kinfo[index] = (PrivateCommonConfig.KeyInformationConfImpl)_v1.elementAt(index);
            }
            _v1.removeAllElements();
          }

          trust.init(_gconfig._factory.getConstants(), _ks, kinfo, false, -1L);

          ((PrivateGeneratorConfig.TokenGeneratorConfImpl) _tg)._cbhandler._kstore = trust;
          // Make collectable.
          _ks = null;
        }
        // _v1 is emptied whether or not a keystore was given, so key elements under a handler that
        // has no keyStore are dropped.
        _v1.removeAllElements();

        _parent[_ppos--] = null;
        _state[_spos--] = 0;
      } else {
          unknownEndElement(uri, _parent, _ppos, _xml);
      }
      break;

    // Any other state at an end tag fails with key 040 and the state number, as in the start
    // handler.
    default:
      throw new SAXException(WSSMessages.getString("040",
                                                   new Integer(_state[_spos])));
    }
  }
}
