/*
 * Builds client-side web services security configuration from two SAX passes over deployment
 * descriptors. _extStartElement and _extEndElement walk a client extension document and create the
 * request generator and response consumer configs, while _bndStartElement and _bndEndElement walk
 * a client binding document and attach signing, encryption, key info, key locator, token and trust
 * anchor settings to those configs. Each pass is a state machine over two parallel stacks:
 * _state[_spos] holds the current state and _parent[_ppos] the element name that opened it; a
 * recognized start pushes both, and the matching end pops both and resets the freed state slot to
 * 0. Only the serviceRefs and portQnameBindings whose link attributes equal _sdesc and _sport are
 * entered. The extension pass has to run first, because the binding pass throws when _gconfig or
 * _cconfig is still null and resolves partReference names against maps the extension pass fills.
 */
package com.ibm.pvcws.wss.internal.confimpl;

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
 * State numbers mean different things in the two passes: 5 is clientServiceConfig in the extension
 * pass but portQnameBindings in the binding pass, and state 4 is only reached in the extension
 * pass, so each pair of start/end handlers must be kept in step with each other.
 */
public class WSSClientConfigHandler extends WCTMEWSSConfigHandler {

    private static final String clsName = WSSClientConfigHandler.class.getName();

    /**
     * Root element required by the extension pass; any other root at state 0 goes to
     * unknownStartElement and nothing is pushed.
     */
    private static final String WCE = "com.ibm.etools.webservice.wscext:WsClientExtension";
    /**
     * Root element required by the binding pass, checked the same way in state 0 of
     * _bndStartElement.
     */
    private static final String WCB = "com.ibm.etools.webservice.wscbnd:ClientBinding";

    /**
     * Element matched in state 2 of both passes; only the one whose serviceRefLink equals _sdesc
     * is entered.
     */
    private static final String SR = "serviceRefs";

    /**
     * Element matched in state 3 of both passes; only the one whose portQnameLocalNameLink equals
     * _sport is entered.
     */
    private static final String PQB = "portQnameBindings";

    /**
     * Opens state 5 in the extension pass; its actoruri attribute feeds the consumer config's
     * _mact.
     */
    private static final String CSC = "clientServiceConfig";
    /**
     * Opens state 6 and creates a new PrivateGeneratorConfig held in _gconfig.
     */
    private static final String SRGSC = "securityRequestGeneratorServiceConfig";
    /**
     * Opens binding state 8; rejected with a SAXException if the extension pass left _gconfig
     * null.
     */
    private static final String SRGBC = "securityRequestGeneratorBindingConfig";

    /**
     * Opens state 7 and creates a new PrivateConsumerConfig held in _cconfig.
     */
    private static final String SRCSC = "securityResponseConsumerServiceConfig";
    /**
     * Opens binding state 9; rejected with a SAXException if the extension pass left _cconfig
     * null.
     */
    private static final String SRCBC = "securityResponseConsumerBindingConfig";

    /**
     * Attribute of serviceRefs compared, after trimming, with _sdesc.
     */
    private static final String SRLINK = "serviceRefLink";

    /**
     * Attribute of portQnameBindings compared, after trimming, with _sport.
     */
    private static final String PQLINK = "portQnameLocalNameLink";

    protected WSSClientConfigHandler() {
        super();
    }

    static String copyright() {
        return "\n\n(C) Copyright Sample Holdings 2003, 2005.\n\n";
    }

    /**
     * {@inheritDoc}
     */
    protected void _extStartElement(String uri, Attributes atts) throws SAXException {

        // Dispatches on the state on top of the stack; the element name only picks the transition
        // inside a case. A matching document walks root to state 2, serviceRefs to 3,
        // portQnameBindings to 4, clientServiceConfig to 5, and then a generator or consumer
        // service config to 6 or 7; leaf and catch-all elements push state 1.
        switch (_state[_spos]) {
        case 0: // start first element
            // The document must start with the client extension root; otherwise the element is
            // reported and the stack stays empty.
            if (WCE.equals(uri)) {
                _parent[++_ppos] = WCE;
                _state[++_spos] = 2;
            } else
                unknownStartElement(uri, _parent, _ppos, _xml);
            break;

        case 1: // unknown child under unknown parent
            // State 1 is pushed for leaves such as properties and securityToken, so any child
            // found under them is passed to unknownStartElement.
            unknownStartElement(uri, _parent, _ppos, _xml);
            break;

        case 2: // start of wsclient ext
            // A serviceRefs whose link differs pushes nothing, so its whole subtree is read in
            // state 2, where only another serviceRefs start acts, and its end is ignored by
            // _extEndElement because it does not match _parent[_ppos].
            if (SR.equals(uri)) {
                String l = WSSUtils.trim(atts.getValue(SRLINK));
                // The comparison is exact and case-sensitive after trimming; a missing link
                // attribute gives no match.
                if ((l != null) && l.equals(_sdesc)) {
                    _parent[++_ppos] = SR;
                    _state[++_spos] = 3;
                }
            }
            break;

        case 3: // start serviceRefs
            if (PQB.equals(uri)) {
                String l = WSSUtils.trim(atts.getValue(PQLINK));
                // Same skipping rule as serviceRefs: a non-matching portQnameBindings leaves state
                // 3 on top so its children pass without effect.
                if ((l != null) && l.equals(_sport)) {
                    _parent[++_ppos] = PQB;
                    _state[++_spos] = 4;
                }
            }
            break;

        case 4: // start portQnameBindings

            // unmarshall client configuration
            if (CSC.equals(uri)) { // clientServiceConfig
                // An absent or empty actoruri leaves _actorURI as it was; the end of
                // clientServiceConfig resets it to null, so one service config's actor never leaks
                // into the next.
                String l = WSSUtils.trim(atts.getValue("actoruri"));
                if ((l != null) && (l.length() > 0))
                    _actorURI = l;
                _parent[++_ppos] = CSC;
                _state[++_spos] = 5;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 5: // start clientServiceConfig
            if (SRGSC.equals(uri)) { // securityRequestGeneratorServiceConfig

                // The constructor can fail with WSSException, which is rethrown as a SAXException
                // carrying only the message text.
                PrivateGeneratorConfig cconfig = null;
                try {
                    cconfig = new PrivateGeneratorConfig();
                } catch (WSSException e) {
                    throw new SAXException(e.getMessage());
                }
                // The generator's actor comes from its own actor attribute, not from actoruri, and
                // is later passed to getTimeGen when addTimestamp is read in state 6.
                String l = WSSUtils.trim(atts.getValue("actor"));
                if ((l != null) && (l.length() > 0))
                    cconfig._tact = l;
                // A second request generator service config under the same clientServiceConfig
                // replaces the first in _gconfig.
                _gconfig = cconfig;
                _parent[++_ppos] = SRGSC;
                _state[++_spos] = 6;
            }

            else if (SRCSC.equals(uri)) { // securityResponseConsumerServiceConfig

                PrivateConsumerConfig cconfig = null;
                try {
                    cconfig = new PrivateConsumerConfig();
                } catch (WSSException e) {
                    throw new SAXException(e.getMessage());
                }
                // The consumer takes the actor URI of the enclosing clientServiceConfig;
                // getTimeCon later receives it when addTimestamp appears in state 7.
                cconfig._mact = _actorURI;
                _cconfig = cconfig;
                _parent[++_ppos] = SRCSC;
                _state[++_spos] = 7;
            }

            else if ("properties".equals(uri)) {
                // Properties here go to whichever configs already exist, so placement matters:
                // properties before the generator service config reach no generator, and
                // properties after both configs reach both.
                if (_gconfig != null)
                    setProperty(_gconfig._props, atts);
                if (_cconfig != null)
                    setProperty(_cconfig._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 6: // start securityRequestGeneratorServiceConfig
            if ("integrity".equals(uri)) {
                // getRefPart is called with true, true for integrity and true, false for
                // confidentiality, and with false in the first flag for the required variants. A
                // non-empty name registers the part in _nInt, where a signingInfo partReference in
                // binding state 31 looks it up.
                PrivateCommonConfig.ReferencePartConfImpl rimpl = getRefPart(atts, uri, true, true);
                if ((rimpl._name != null) && (rimpl._name.length() > 0))
                    _nInt.put(rimpl._name, rimpl);
                // _elemName is set only on generator-side parts; the required parts created in
                // state 7 never set it.
                rimpl._elemName = uri;
                // _rp holds the part under construction so the messageParts gathered in state 11
                // can be attached to it when integrity closes.
                _rp = rimpl;
                _parent[++_ppos] = "integrity";
                _state[++_spos] = 11;
            }

            else if ("confidentiality".equals(uri)) {
                // Named confidentiality parts go to _nConf, which an encryptionInfo partReference
                // in binding state 32 consults.
                PrivateCommonConfig.ReferencePartConfImpl rimpl = getRefPart(atts, uri, true, false);
                if ((rimpl._name != null) && (rimpl._name.length() > 0))
                    _nConf.put(rimpl._name, rimpl);
                rimpl._elemName = uri;
                _rp = rimpl;
                _parent[++_ppos] = "confidentiality";
                _state[++_spos] = 12;
            }

            else if ("securityToken".equals(uri)) {
                // A named token is registered in _nToken, where a keyInfo tokenReference is
                // resolved when the generator binding config closes; the token is also appended to
                // _v3, which the end of this service config copies into _stokens.
                PrivateGeneratorConfig.TokenGeneratorConfImpl timpl = getSecToken(atts);
                if ((timpl._name != null) && (timpl._name.length() > 0))
                    _nToken.put(timpl._name, timpl);
                _v3.addElement(timpl);
                // Any securityToken element marks the generator as needing tokens, named or not.
                _gconfig._treq = true;
                _parent[++_ppos] = "securityToken";
                _state[++_spos] = 1;
            }

            // timestamp information
            else if ("addTimestamp".equals(uri)) {
                PrivateGeneratorConfig.TimestampGeneratorConfImpl timpl = null;
                try {
                    // The timestamp generator is created with the actor taken from this service
                    // config; a WSSException is converted to SAXException with only its message.
                    timpl = getTimeGen(atts, _gconfig._tact);
                } catch (WSSException e) {
                    throw new SAXException(e.getMessage());
                }
                _gconfig._tsgen = timpl;
                // _tsreq is set together with _tsgen so a later addTimestamp replaces the previous
                // generator but the flag stays true.
                _gconfig._tsreq = true;
                _parent[++_ppos] = "addTimestamp";
                _state[++_spos] = 13;
            }

            // general properties
            else if ("properties".equals(uri)) {
                // _gconfig is non-null here because state 6 is only pushed after it is assigned.
                setProperty(_gconfig._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 7: // start securityResponseConsumerServiceConfig
            if ("requiredIntegrity".equals(uri)) {
                // Required integrity parts are named in _nRInt, which the consumer signingInfo
                // partReference in binding state 51 looks up.
                PrivateCommonConfig.ReferencePartConfImpl rimpl = getRefPart(atts, uri, false, true);
                if ((rimpl._name != null) && (rimpl._name.length() > 0))
                    _nRInt.put(rimpl._name, rimpl);
                _rp = rimpl;
                _parent[++_ppos] = "requiredIntegrity";
                _state[++_spos] = 14;
            }

            else if ("requiredConfidentiality".equals(uri)) {
                // Required confidentiality parts are named in _nRConf, which the consumer
                // encryptionInfo partReference in binding state 52 looks up.
                PrivateCommonConfig.ReferencePartConfImpl rimpl = getRefPart(atts, uri, false, false);
                if ((rimpl._name != null) && (rimpl._name.length() > 0))
                    _nRConf.put(rimpl._name, rimpl);
                _rp = rimpl;
                _parent[++_ppos] = "requiredConfidentiality";
                _state[++_spos] = 15;
            }

            else if ("requiredSecurityToken".equals(uri)) {
                // Named required tokens go to _nRToken; a consumer keyInfo tokenReference is
                // resolved against it when the consumer binding config closes, and a tokenConsumer
                // of the same name registered later replaces the entry.
                PrivateConsumerConfig.TokenConsumerConfImpl timpl = getReqSecToken(atts);
                if ((timpl._name != null) && (timpl._name.length() > 0))
                    _nRToken.put(timpl._name, timpl);
                _v3.addElement(timpl);
                _cconfig._treq = true;
                _parent[++_ppos] = "requiredSecurityToken";
                _state[++_spos] = 1;
            }

            // timestamp information
            else if ("addTimestamp".equals(uri)) {

                // Unlike getTimeGen, getTimeCon is not wrapped in a try block; it receives the
                // actor URI copied from clientServiceConfig.
                PrivateConsumerConfig.TimestampConsumerConfImpl timpl = getTimeCon(atts, _cconfig._mact);
                _cconfig._tscon = timpl;
                _cconfig._tsreq = true;
                _parent[++_ppos] = "addTimestamp";
                _state[++_spos] = 16;
            }

            // general properties
            else if ("properties".equals(uri)) {
                setProperty(_cconfig._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 11: // start integrity
            // part information
            if ("messageParts".equals(uri)) {
                // Generator message parts get no usage value; they collect until integrity closes
                // and then become _rp._parts.
                PrivateCommonConfig.PartConfImpl impl = getPart(atts, null);
                _v4.addElement(impl);
                _parent[++_ppos] = "messageParts";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 12: // start confidentiality
            // part information
            if ("messageParts".equals(uri)) {
                PrivateCommonConfig.PartConfImpl impl = getPart(atts, null);
                _v4.addElement(impl);
                _parent[++_ppos] = "messageParts";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 13: // start addTimestamp
            // general properties
            if ("properties".equals(uri)) {
                // _tsgen is non-null here because state 13 is only pushed right after it is
                // assigned.
                setProperty(_gconfig._tsgen._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 14: // start requiredIntegrity
            if ("messageParts".equals(uri)) { // part information
                // Consumer message parts inherit the usage of the enclosing required part held in
                // _rp.
                PrivateCommonConfig.PartConfImpl impl = getPart(atts, _rp._usage);
                _v4.addElement(impl);
                _parent[++_ppos] = "messageParts";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 15: // start requiredConfidentiality
            if ("messageParts".equals(uri)) { // part information
                PrivateCommonConfig.PartConfImpl impl = getPart(atts, _rp._usage);
                _v4.addElement(impl);
                _parent[++_ppos] = "messageParts";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 16: // start addTimestamp
            // general properties
            if ("properties".equals(uri)) {
                // _tscon is non-null here because state 16 is only pushed right after it is
                // assigned.
                setProperty(_cconfig._tscon._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        default:
            // Any state this pass never pushes ends parsing with a localized message built from
            // key 040 and the state number.
            throw new SAXException(WSSMessages.getString("040", new Integer(_state[_spos])));
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void _extEndElement(String uri) throws SAXException {

        // Each end pops only when its name equals _parent[_ppos], and a mismatch goes to
        // unknownEndElement; states 2 and 3 instead ignore mismatches so that skipped serviceRefs
        // and portQnameBindings subtrees close without errors.
        switch (_state[_spos]) {
        case 0: // end file
            // An end with only state 0 on the stack has no open element to close.
            unknownEndElement(uri, _parent, _ppos, _xml);
            break;

        case 1: // end unknown elements
        case 4: // end portQnameBindings
        case 13: // end addTimestamp
        case 16: // end addTimestamp
            // These states gather nothing that needs finishing, so closing them is a plain pop.
            if (_parent[_ppos].equals(uri)) {
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 2: // end wsclient ext
        case 3: // end serviceRefs
            // Ends inside a skipped subtree fall through here unmatched and change nothing; only
            // the end of the element that pushed the state pops it.
            if (_parent[_ppos].equals(uri)) {
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            }
            break;

        case 5: // end clientServiceConfig
            if (_parent[_ppos].equals(uri)) {
                // Clearing _actorURI makes the next clientServiceConfig start from null unless it
                // supplies its own non-empty actoruri.
                _actorURI = null;
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 6: // end securityRequestGeneratorServiceConfig
            if (_parent[_ppos].equals(uri)) {
                // Completed integrity parts are copied in order into _iparts; when none completed,
                // _iparts is left as the constructor set it.
                int i = _v1.size();
                if (i > 0) {
                    PrivateCommonConfig.ReferencePartConfImpl[] parts = new PrivateCommonConfig.ReferencePartConfImpl[i];
                    for (i = 0; i < parts.length; i++)
                        parts[i] = (PrivateCommonConfig.ReferencePartConfImpl) _v1.elementAt(i);
                    _gconfig._iparts = parts;
                    // The list is emptied so the consumer config and the binding pass, which use
                    // _v1 again, start from nothing.
                    _v1.removeAllElements();
                }
                i = _v2.size();
                if (i > 0) {
                    PrivateCommonConfig.ReferencePartConfImpl[] parts = new PrivateCommonConfig.ReferencePartConfImpl[i];
                    for (i = 0; i < parts.length; i++)
                        parts[i] = (PrivateCommonConfig.ReferencePartConfImpl) _v2.elementAt(i);
                    _gconfig._cparts = parts;
                    _v2.removeAllElements();
                }
                // Tokens from securityToken elements become _stokens in document order, named and
                // unnamed alike.
                i = _v3.size();
                if (i > 0) {
                    PrivateGeneratorConfig.TokenGeneratorConfImpl[] tokens = new PrivateGeneratorConfig.TokenGeneratorConfImpl[i];
                    for (i = 0; i < tokens.length; i++)
                        tokens[i] = (PrivateGeneratorConfig.TokenGeneratorConfImpl) _v3.elementAt(i);
                    _gconfig._stokens = tokens;
                    _v3.removeAllElements();
                }

                // create a nonce manager in case one is needed
                _gconfig._nmgr = NonceManagerFactory.getInstance();

                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 7: // end securityResponseConsumerServiceConfig
            if (_parent[_ppos].equals(uri)) {
                // Same draining as the generator branch: required integrity parts into _iparts,
                // required confidentiality parts into _cparts, required tokens into _stokens.
                int i = _v1.size();
                if (i > 0) {
                    PrivateCommonConfig.ReferencePartConfImpl[] parts = new PrivateCommonConfig.ReferencePartConfImpl[i];
                    for (i = 0; i < parts.length; i++)
                        parts[i] = (PrivateCommonConfig.ReferencePartConfImpl) _v1.elementAt(i);
                    _cconfig._iparts = parts;
                    _v1.removeAllElements();
                }
                i = _v2.size();
                if (i > 0) {
                    PrivateCommonConfig.ReferencePartConfImpl[] parts = new PrivateCommonConfig.ReferencePartConfImpl[i];
                    for (i = 0; i < parts.length; i++)
                        parts[i] = (PrivateCommonConfig.ReferencePartConfImpl) _v2.elementAt(i);
                    _cconfig._cparts = parts;
                    _v2.removeAllElements();
                }
                i = _v3.size();
                if (i > 0) {
                    PrivateConsumerConfig.TokenConsumerConfImpl[] tokens = new PrivateConsumerConfig.TokenConsumerConfImpl[i];
                    for (i = 0; i < tokens.length; i++)
                        tokens[i] = (PrivateConsumerConfig.TokenConsumerConfImpl) _v3.elementAt(i);
                    _cconfig._stokens = tokens;
                    _v3.removeAllElements();
                }

                // create a nonce manager in case one is needed
                _cconfig._nmgr = NonceManagerFactory.getInstance();

                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 11: // end integrity
            if (_parent[_ppos].equals(uri)) {
                // Only an integrity element with at least one messageParts child is kept. For
                // example, two messageParts make a two-entry _parts array, append _rp to _v1 and
                // set _sreq; with none, nothing is appended, _sreq stays unchanged and _rp is kept
                // until the next part start, though the name stays in _nInt.
                int i = _v4.size();
                if (i > 0) {
                    PrivateCommonConfig.PartConfImpl[] parts = new PrivateCommonConfig.PartConfImpl[i];
                    for (i = 0; i < parts.length; i++)
                        parts[i] = (PrivateCommonConfig.PartConfImpl) _v4.elementAt(i);
                    _rp._parts = parts;
                    _v1.addElement(_rp);
                    _gconfig._sreq = true;
                    _rp = null;
                    _v4.removeAllElements();
                }
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 12: // end confidentiality
            if (_parent[_ppos].equals(uri)) {
                // Confidentiality parts with message parts are appended to _v2 and set _ereq; the
                // generator service config end turns _v2 into _cparts.
                int i = _v4.size();
                if (i > 0) {
                    PrivateCommonConfig.PartConfImpl[] parts = new PrivateCommonConfig.PartConfImpl[i];
                    for (i = 0; i < parts.length; i++)
                        parts[i] = (PrivateCommonConfig.PartConfImpl) _v4.elementAt(i);
                    _rp._parts = parts;
                    _v2.addElement(_rp);
                    _gconfig._ereq = true;
                    _rp = null;
                    _v4.removeAllElements();
                }
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 14: // end requiredIntegrity
            if (_parent[_ppos].equals(uri)) {
                // Required integrity parts with message parts are appended to _v1 and set _vreq on
                // the consumer.
                int i = _v4.size();
                if (i > 0) {
                    PrivateCommonConfig.PartConfImpl[] parts = new PrivateCommonConfig.PartConfImpl[i];
                    for (i = 0; i < parts.length; i++)
                        parts[i] = (PrivateCommonConfig.PartConfImpl) _v4.elementAt(i);
                    _rp._parts = parts;
                    _v1.addElement(_rp);
                    _cconfig._vreq = true;
                    _rp = null;
                    _v4.removeAllElements();
                }
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 15: // end requiredConfidentiality
            if (_parent[_ppos].equals(uri)) {
                // Required confidentiality parts with message parts are appended to _v2 and set
                // _dreq on the consumer.
                int i = _v4.size();
                if (i > 0) {
                    PrivateCommonConfig.PartConfImpl[] parts = new PrivateCommonConfig.PartConfImpl[i];
                    for (i = 0; i < parts.length; i++)
                        parts[i] = (PrivateCommonConfig.PartConfImpl) _v4.elementAt(i);
                    _rp._parts = parts;
                    _v2.addElement(_rp);
                    _cconfig._dreq = true;
                    _rp = null;
                    _v4.removeAllElements();
                }
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        default:
            // Same failure as the start handler for a state that the extension pass never pushes.
            throw new SAXException(WSSMessages.getString("040", new Integer(_state[_spos])));
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void _bndStartElement(String uri, Attributes atts) throws SAXException {

        // Binding pass: states 0 to 3 mirror the extension pass, 5 is the matched
        // portQnameBindings, 8 and 9 are the generator and consumer binding configs, 31 to 35 and
        // 51 to 56 their children, and 41 to 43, 61 and 62 deeper levels.
        switch (_state[_spos]) {
        case 0: // expect start
            // The binding document must start with the client binding root.
            if (WCB.equals(uri)) {
                _parent[++_ppos] = WCB;
                _state[++_spos] = 2;
            } else
                unknownStartElement(uri, _parent, _ppos, _xml);
            break;

        case 1: // unknown child under unknown parent
            unknownStartElement(uri, _parent, _ppos, _xml);
            // Here, unlike the extension pass, a child under a state-1 element ends parsing with a
            // SAXException once unknownStartElement returns.
            throw new SAXException(WSSMessages.getString("040", new Integer(_state[_spos])));

        case 2: // start wsclient bind
            if (SR.equals(uri)) {
                String l = WSSUtils.trim(atts.getValue(SRLINK));
                if ((l != null) && l.equals(_sdesc)) {
                    _parent[++_ppos] = SR;
                    _state[++_spos] = 3;
                }
            }
            break;

        case 3: // start serviceRefs
            // next element
            if (PQB.equals(uri)) {
                String l = WSSUtils.trim(atts.getValue(PQLINK));
                if ((l != null) && l.equals(_sport)) {
                    _parent[++_ppos] = PQB;
                    // The binding has no clientServiceConfig level, so a matching
                    // portQnameBindings goes straight to state 5, whose children are the binding
                    // configs.
                    _state[++_spos] = 5;
                }
            }
            break;

        case 5: // start portQnameBindings

            // unmarshall binding configuration
            if (SRGBC.equals(uri)) { // securityRequestGeneratorBindingConfig
                // A generator binding without a generator service config from the extension pass
                // fails with key 043 and the element name.
                if (_gconfig == null) { // error
                    throw new SAXException(WSSMessages.getString("043", uri));
                }
                // ready to start
                _parent[++_ppos] = SRGBC;
                _state[++_spos] = 8;
            }

            else if (SRCBC.equals(uri)) { // securityResponseConsumerBindingConfig
                // Same rule for the consumer binding, which needs _cconfig from the extension
                // pass.
                if (_cconfig == null) { // error
                    throw new SAXException(WSSMessages.getString("043", uri));
                }
                // ready to start
                _parent[++_ppos] = SRCBC;
                _state[++_spos] = 9;
            }

            else if ("properties".equals(uri)) {
                if (_gconfig != null)
                    setProperty(_gconfig._props, atts);
                if (_cconfig != null)
                    setProperty(_cconfig._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            }
            // Other element names under portQnameBindings push nothing and are not reported, so
            // their children are read in state 5 as well.
            break;

        case 8: // start securityRequestGeneratorBindingConfig
            // message signing information
            if ("signingInfo".equals(uri)) {
                // The signature generator is built against _gconfig and kept in _sg until
                // signingInfo closes, when it is appended to _v2 for ordering at the end of this
                // binding config.
                _sg = getSigGen(atts, _gconfig);
                _parent[++_ppos] = "signingInfo";
                _state[++_spos] = 31;
            } else if ("encryptionInfo".equals(uri)) {
                // The encryption generator is kept in _eg and appended to _v3 when encryptionInfo
                // closes.
                _eg = getEncGen(atts, _gconfig);
                _parent[++_ppos] = "encryptionInfo";
                _state[++_spos] = 32;
            }

            // key information used for signing and/or encryption
            else if ("keyInfo".equals(uri)) {
                // Key info is kept in _kig and registered in _nKInfo under its name when keyInfo
                // closes, so signingInfo and encryptionInfo may refer to it in any order within
                // this binding config.
                _kig = getKeyInfoGen(atts, _gconfig._factory);
                _parent[++_ppos] = "keyInfo";
                _state[++_spos] = 33;
            }

            // key locator used for secret key caching
            else if ("keyLocator".equals(uri)) {
                // The key locator description is kept in _kl; when it closes it is turned into a
                // KeyLocator and registered in _nKLoc under its name.
                _kl = getKeyLoc(atts);
                _parent[++_ppos] = "keyLocator";
                _state[++_spos] = 34;
            }

            // token generator used for security token caching and retrieval
            else if ("tokenGenerator".equals(uri)) {
                // The token generator is kept in _tg; when it closes it goes into _v4 and into
                // _nToken under its name.
                _tg = getTokenGen(atts, _gconfig._factory);
                _parent[++_ppos] = "tokenGenerator";
                _state[++_spos] = 35;
            }

            // general properties
            else if ("properties".equals(uri)) {
                setProperty(_gconfig._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 9: // start securityResponseConsumerBindingConfig
            // message signing information
            if ("signingInfo".equals(uri)) {
                // Consumer side of signingInfo; _sc is appended to _v2 when the element closes.
                _sc = getSigCon(atts, _cconfig);
                _parent[++_ppos] = "signingInfo";
                _state[++_spos] = 51;
            }

            // message encryption information
            else if ("encryptionInfo".equals(uri)) {
                // Consumer side of encryptionInfo; _ec is appended to _v3 when the element closes.
                _ec = getEncCon(atts, _cconfig);
                _parent[++_ppos] = "encryptionInfo";
                _state[++_spos] = 52;
            }

            // key information required for signature verification and/or decryption
            else if ("keyInfo".equals(uri)) {
                // Consumer key info is registered in _nKInfo under its name when keyInfo closes.
                _kic = getKeyInfoCon(atts, _cconfig._factory);
                _parent[++_ppos] = "keyInfo";
                _state[++_spos] = 53;
            }

            // key locator used for secret key caching
            else if ("keyLocator".equals(uri)) {
                // Shares _kl with the generator side; state 54 instead of 34 makes the close use
                // the consumer factory's constants.
                _kl = getKeyLoc(atts);
                _parent[++_ppos] = "keyLocator";
                _state[++_spos] = 54;
            }

            // token consumer used for security token caching and retrieval
            else if ("tokenConsumer".equals(uri)) {
                // The token consumer is kept in _tc; when it closes it goes into _v4 and into
                // _nRToken under its name.
                _tc = getTokenCon(atts, _cconfig._factory);
                _parent[++_ppos] = "tokenConsumer";
                _state[++_spos] = 55;
            }

            // trust anchor for validating
            else if ("trustAnchor".equals(uri)) {
                // The name is read at the start, but the anchor is only registered when the
                // element closes and a keyStore child was read.
                _nameTA = WSSUtils.trim(atts.getValue("name"));
                _parent[++_ppos] = "trustAnchor";
                _state[++_spos] = 56;
            }

            // general properties
            else if ("properties".equals(uri)) {
                setProperty(_cconfig._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 31: // start signingInfo
            // algorithms for sign/encrypt
            if ("canonicalizationMethod".equals(uri)) {
                // The chained assignment stores the algorithm on the signature generator and in
                // _a, so properties under it (state 41) reach the same object.
                _sg._cmethod = _a = getAlgorithm(atts, "signingInfo", uri);
                _parent[++_ppos] = "canonicalizationMethod";
                _state[++_spos] = 41;
            } else if ("signatureMethod".equals(uri)) {
                _sg._smethod = _a = getAlgorithm(atts, "signingInfo", uri);
                _parent[++_ppos] = "signatureMethod";
                _state[++_spos] = 41;
            }

            // key information included in signature
            else if ("signingKeyInfo".equals(uri)) {
                // Only the name is stored; it is resolved against _nKInfo when the generator
                // binding config closes.
                String l = WSSUtils.trim(atts.getValue("keyinfoRef"));
                _sg._kiname = l;
                _parent[++_ppos] = "signingKeyInfo";
                _state[++_spos] = 1;
            }

            // referenced part definition
            else if ("partReference".equals(uri)) {
                // The part name is resolved at once against _nInt from the extension pass; an
                // unknown name fails with key 044, the name and the attribute path. A missing or
                // empty name skips the lookup but still pushes state 42.
                String pname = WSSUtils.trim(atts.getValue("part"));
                if (pname != null && pname.length() > 0) {
                    // search for part information
                    PrivateCommonConfig.ReferencePartConfImpl rimpl = (PrivateCommonConfig.ReferencePartConfImpl) _nInt
                            .get(pname);
                    if (rimpl == null) {
                        String msg = WSSMessages.getString("044",
                                new Object[] { pname, "signingInfo/" + uri + "/@part" });
                        throw new SAXException(msg);
                    }
                    // The referenced part's _order later decides where this signature sits among
                    // the encryption operations.
                    _sg._reference = rimpl;
                }
                // ready to start
                _parent[++_ppos] = "partReference";
                // State 42 lets digestMethod and transform under this partReference be set on _sg.
                _state[++_spos] = 42;
            }

            // general properties
            else if ("properties".equals(uri)) {
                setProperty(_sg._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 32: // start encryptionInfo
            // algorithms for sign/encrypt
            if ("encryptionMethod".equals(uri)) {
                // Algorithms for data and key encryption are kept on _eg and in _a for their
                // properties.
                _eg._dmethod = _a = getAlgorithm(atts, "encryptionInfo", uri);
                _parent[++_ppos] = "encryptionMethod";
                _state[++_spos] = 41;
            } else if ("keyEncryptionMethod".equals(uri)) {
                _eg._kmethod = _a = getAlgorithm(atts, "encryptionInfo", uri);
                _parent[++_ppos] = "keyEncryptionMethod";
                _state[++_spos] = 41;
            }

            // key information included in encryption
            else if ("encryptionKeyInfo".equals(uri)) {
                String l = WSSUtils.trim(atts.getValue("keyinfoRef"));
                _eg._kiname = l;
                _parent[++_ppos] = "encryptionKeyInfo";
                _state[++_spos] = 1;
            }

            // part information
            else if ("partReference".equals(uri)) {
                // Resolved against _nConf; unlike the signing partReference, this pushes state 1,
                // so any child element here is unknown.
                String pname = WSSUtils.trim(atts.getValue("part"));
                if (pname != null && pname.length() > 0) {
                    // search for part information
                    PrivateCommonConfig.ReferencePartConfImpl rimpl = (PrivateCommonConfig.ReferencePartConfImpl) _nConf
                            .get(pname);
                    if (rimpl == null) {
                        String msg = WSSMessages.getString("044", new Object[] { pname,
                                "encryptionInfo/" + uri + "/@part" });
                        throw new SAXException(msg);
                    }
                    _eg._reference = rimpl;
                }
                // ready to start
                _parent[++_ppos] = "partReference";
                _state[++_spos] = 1;
            }

            // general properties
            else if ("properties".equals(uri)) {
                setProperty(_eg._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 33: // start keyInfo
            // add key name mapping
            if ("keyLocatorMapping".equals(uri)) { // name mapping
                // The locator name is resolved against _nKLoc when the generator binding config
                // closes.
                String klname = WSSUtils.trim(atts.getValue("locatorRef"));
                _kig._klname = klname;

                String keyname = WSSUtils.trim(atts.getValue("keynameRef"));
                // A keynameRef is passed through X509Data.encodeDName; a null or empty result
                // keeps the trimmed value as given.
                if (keyname != null && keyname.length() > 0) {
                    String dn = X509Data.encodeDName(keyname);
                    if (dn != null && dn.length() > 0)
                        keyname = dn;
                }
                _kig._keyname = keyname;
                _parent[++_ppos] = "keyLocatorMapping";
                _state[++_spos] = 1;
            }

            // use external security token for signing/encryption
            else if ("tokenReference".equals(uri)) { // token reference
                // The token name is resolved against _nToken when the generator binding config
                // closes, and the matching token generator is then marked for signing or
                // encryption.
                String tgname = WSSUtils.trim(atts.getValue("tokenRef"));
                _kig._tgname = tgname;
                _parent[++_ppos] = "tokenReference";
                _state[++_spos] = 1;
            }

            // general properties
            else if ("properties".equals(uri)) {
                setProperty(_kig._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 34: // start keyLocator
        // Generator and consumer key locators share these children; only the constants used at
        // close differ.
        case 54: // start keyLocator
            // key store information
            if ("keyStore".equals(uri)) {
                _kl._kstore = getKeyStore(atts);
                _parent[++_ppos] = "keyStore";
                _state[++_spos] = 1;
            }

            // key information
            else if ("keys".equals(uri)) {
                // Each keys child adds one key information entry to _v1, which the key locator
                // close copies into _kl._kilist.
                PrivateCommonConfig.KeyInformationConfImpl kimpl = getKeyInfo(atts);
                _v1.addElement(kimpl);
                _parent[++_ppos] = "keys";
                _state[++_spos] = 1;
            }

            // general properties
            else if ("properties".equals(uri)) {
                setProperty(_kl._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 35: // start tokenGenerator
            // token type (alias)
            if ("valueType".equals(uri)) {
                // The type set here is what a later partReference compares with, so a valueType
                // after partReference is not checked.
                _tg._type = getValueType(atts);
                _parent[++_ppos] = "valueType";
                _state[++_spos] = 1;
            }

            // referenced part definition
            else if ("partReference".equals(uri)) {
                // The referenced token generator is looked up in _nSecToken; an unknown name fails
                // with key 044, and a type that differs from _tg._type fails with key 045 and both
                // types.
                String pname = WSSUtils.trim(atts.getValue("part"));
                if (pname != null && pname.length() > 0) {
                    // search for part information
                    PrivateGeneratorConfig.TokenGeneratorConfImpl timpl = (PrivateGeneratorConfig.TokenGeneratorConfImpl) _nSecToken
                            .get(pname);
                    if (timpl == null) {
                        String msg = WSSMessages.getString("044",
                                new Object[] { pname, "tokenGenerator/" + uri + "/@part" });
                        throw new SAXException(msg);
                    }

                    // now assume the config from the token generator to the one from referenced part
                    if (_tg._type.equals(timpl._type) == false) {
                        String msg = WSSMessages.getString("045", new Object[] { _tg._type, timpl._type });
                        throw new SAXException(msg);
                    }

                    // all fields are allowed to be "overriden" by the referenced part
                    timpl._name = _tg._name;
                    // The referenced generator takes this element's name, type, class name,
                    // instance and callback handler, and _tg then points to it, so later children
                    // and the close update and register that object under this element's name.
                    timpl._type = _tg._type;
                    timpl._clsname = _tg._clsname;
                    timpl._instance = _tg._instance;
                    timpl._cbhandler = _tg._cbhandler;

                    // preserve your own properties
                    WSSUtils.copyHashtable(_tg._props, timpl._props);
                    // done, reassign _tg
                    _tg = timpl;
                }
                _parent[++_ppos] = "partReference";
                _state[++_spos] = 1;
            }
            // callback handler for token generation
            else if ("callbackHandler".equals(uri)) {
                // The callback handler is stored on _tg at once, so basicAuth and properties in
                // state 43 write into it.
                _tg._cbhandler = getCbHandler(atts);
                _parent[++_ppos] = "callbackHandler";
                _state[++_spos] = 43;
            }

            // general properties
            else if ("properties".equals(uri)) {
                setProperty(_tg._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 41: // start algorithm
            // general properties
            if ("properties".equals(uri)) {
                // _a is whichever algorithm element opened state 41, on either side.
                setProperty(_a._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 42: // start partreference
            // digest algorithms for reference
            if ("digestMethod".equals(uri)) {
                // Digest and transform apply to the signature generator because state 42 is only
                // pushed under generator signingInfo.
                _sg._dmethod = _a = getAlgorithm(atts, "partReference", uri);
                _parent[++_ppos] = "digestMethod";
                _state[++_spos] = 41;
            }

            // transforms algorithm
            else if ("transform".equals(uri)) {
                _sg._transform = _a = getAlgorithm(atts, "partReference", uri);
                _parent[++_ppos] = "transform";
                _state[++_spos] = 41;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 43: // start callbackHandler
            // keyStore information
            if ("keyStore".equals(uri)) {
                // The key store is kept in _ks and turned into a KeyStoreSupport when
                // callbackHandler closes.
                _ks = getKeyStore(atts);
                _parent[++_ppos] = "keyStore";
                _state[++_spos] = 1;
            }

            // key used directly for encryption
            else if ("key".equals(uri)) {
                // Keys collect in _v1 and are only used at close when a keyStore was also given.
                PrivateCommonConfig.KeyInformationConfImpl kimpl = getKeyInfo(atts);
                _v1.addElement(kimpl);
                _parent[++_ppos] = "key";
                _state[++_spos] = 1;
            }

            // basic authentication information used for retrieving external tokens
            else if ("basicAuth".equals(uri)) {
                // The password passes through convertPassword; a null result leaves _userpwd
                // untouched.
                _tg._cbhandler._userid = WSSUtils.trim(atts.getValue("userid"));
                String password = convertPassword(WSSUtils.trim(atts.getValue("password")));
                if (password != null)
                    _tg._cbhandler._userpwd = password.toCharArray();
                _parent[++_ppos] = "basicAuth";
                _state[++_spos] = 1;
            }

            // properties for the external token registry
            else if ("properties".equals(uri)) {
                setProperty(_tg._cbhandler._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 51: // start signingInfo
            // algorithms for sign/encrypt
            if ("canonicalizationMethod".equals(uri)) {
                _sc._cmethod = _a = getAlgorithm(atts, "signingInfo", uri);
                _parent[++_ppos] = "canonicalizationMethod";
                _state[++_spos] = 41;
            } else if ("signatureMethod".equals(uri)) {
                // Consumer signature algorithms are kept on _sc and in _a.
                _sc._smethod = _a = getAlgorithm(atts, "signingInfo", uri);
                _parent[++_ppos] = "signatureMethod";
                _state[++_spos] = 41;
            }

            // key information included in signature
            else if ("signingKeyInfo".equals(uri)) {
                String l = WSSUtils.trim(atts.getValue("keyinfoRef"));
                _sc._kiname = l;
                _parent[++_ppos] = "signingKeyInfo";
                _state[++_spos] = 1;
            }

            // referenced part definition
            else if ("partReference".equals(uri)) {
                // Resolved against _nRInt from the extension pass, with the same 044 failure for
                // an unknown name.
                String pname = WSSUtils.trim(atts.getValue("part"));
                if (pname != null && pname.length() > 0) {
                    // search for part information
                    PrivateCommonConfig.ReferencePartConfImpl rimpl = (PrivateCommonConfig.ReferencePartConfImpl) _nRInt
                            .get(pname);
                    if (rimpl == null) {
                        String msg = WSSMessages.getString("044",
                                new Object[] { pname, "signingInfo/" + uri + "/@part" });
                        throw new SAXException(msg);
                    }
                    _sc._reference = rimpl;
                }
                // ready to start
                _parent[++_ppos] = "partReference";
                // State 61 lets digestMethod and transform be set on the consumer _sc.
                _state[++_spos] = 61;
            }

            // general properties
            else if ("properties".equals(uri)) {
                setProperty(_sc._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 52: // start encryptionInfo
            // algorithms for sign/encrypt
            if ("encryptionMethod".equals(uri)) {
                _ec._dmethod = _a = getAlgorithm(atts, "encryptionInfo", uri);
                _parent[++_ppos] = "encryptionMethod";
                _state[++_spos] = 41;
            } else if ("keyEncryptionMethod".equals(uri)) {
                // Consumer encryption algorithms are kept on _ec and in _a.
                _ec._kmethod = _a = getAlgorithm(atts, "encryptionInfo", uri);
                _parent[++_ppos] = "keyEncryptionMethod";
                _state[++_spos] = 41;
            }

            // key information included in encryption
            else if ("encryptionKeyInfo".equals(uri)) {
                String l = WSSUtils.trim(atts.getValue("keyinfoRef"));
                _ec._kiname = l;
                _parent[++_ppos] = "encryptionKeyInfo";
                _state[++_spos] = 1;
            }

            // part information
            else if ("partReference".equals(uri)) {
                // Resolved against _nRConf; like the generator side, it pushes state 1.
                String pname = WSSUtils.trim(atts.getValue("part"));
                if (pname != null && pname.length() > 0) {
                    // search for part information
                    PrivateCommonConfig.ReferencePartConfImpl rimpl = (PrivateCommonConfig.ReferencePartConfImpl) _nRConf
                            .get(pname);
                    if (rimpl == null) {
                        String msg = WSSMessages.getString("044", new Object[] { pname,
                                "encryptionInfo/" + uri + "/@part" });
                        throw new SAXException(msg);
                    }
                    _ec._reference = rimpl;
                }
                // ready to start
                _parent[++_ppos] = "partReference";
                _state[++_spos] = 1;
            }

            // general properties
            else if ("properties".equals(uri)) {
                setProperty(_ec._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 53: // start keyInfo
            // add key name mapping
            if ("keyLocatorMapping".equals(uri)) { // name mapping
                // The consumer mapping reads only locatorRef; no keynameRef is handled on this
                // side.
                String klname = WSSUtils.trim(atts.getValue("locatorRef"));
                _kic._klname = klname;
                _parent[++_ppos] = "keyLocatorMapping";
                _state[++_spos] = 1;
            }

            // use external security token for verification/decryption
            else if ("tokenReference".equals(uri)) { // token reference
                // The token consumer name is resolved against _nRToken when the consumer binding
                // config closes.
                String tgname = WSSUtils.trim(atts.getValue("tokenRef"));
                _kic._tcname = tgname;
                _parent[++_ppos] = "tokenReference";
                _state[++_spos] = 1;
            }

            // general properties
            else if ("properties".equals(uri)) {
                setProperty(_kic._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 55: // start tokenConsumer
            // token type (alias)
            if ("valueType".equals(uri)) {
                _tc._type = getValueType(atts);
                _parent[++_ppos] = "valueType";
                _state[++_spos] = 1;
            }

            // referenced part definition
            else if ("partReference".equals(uri)) {
                // The referenced token consumer is looked up in _nRSecToken with the same 044 and
                // 045 failures as the generator side.
                String pname = WSSUtils.trim(atts.getValue("part"));
                if (pname != null && pname.length() > 0) {
                    // search for part information
                    PrivateConsumerConfig.TokenConsumerConfImpl timpl = (PrivateConsumerConfig.TokenConsumerConfImpl) _nRSecToken
                            .get(pname);
                    if (timpl == null) {
                        String msg = WSSMessages.getString("044",
                                new Object[] { pname, "tokenConsumer/" + uri + "/@part" });
                        throw new SAXException(msg);
                    }

                    // now assume the config from the token consumer to the one from referenced part
                    if (_tc._type.equals(timpl._type) == false) {
                        String msg = WSSMessages.getString("045", new Object[] { _tc._type, timpl._type });
                        throw new SAXException(msg);
                    }

                    // all fields are allowed to be "overriden" by the referenced part
                    timpl._name = _tc._name;
                    // The override copies name, type, class name and instance, with no callback
                    // handler here, and then _tc points to the referenced object.
                    timpl._type = _tc._type;
                    timpl._clsname = _tc._clsname;
                    timpl._instance = _tc._instance;

                    // preserve your own properties
                    WSSUtils.copyHashtable(_tc._props, timpl._props);
                    // done, reassign _tc
                    _tc = timpl;
                }
                _parent[++_ppos] = "partReference";
                _state[++_spos] = 1;
            }

            // certificate path settings
            else if ("certPathSettings".equals(uri)) {
                // certPathSettings reads no attributes; it only opens state 62 for its two
                // possible children.
                _parent[++_ppos] = "certPathSettings";
                _state[++_spos] = 62;
            }

            // general properties
            else if ("properties".equals(uri)) {
                setProperty(_tc._props, atts);
                _parent[++_ppos] = "properties";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 56: // start trustAnchor
            // key store information
            if ("keyStore".equals(uri)) {
                // The key store is kept in _ks for the trust anchor close.
                _ks = getKeyStore(atts);
                _parent[++_ppos] = "keyStore";
                _state[++_spos] = 1;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 61: // start partreference
            // digest algorithms for reference
            if ("digestMethod".equals(uri)) {
                // Digest and transform here apply to the consumer signature in _sc.
                _sc._dmethod = _a = getAlgorithm(atts, "partReference", uri);
                _parent[++_ppos] = "digestMethod";
                _state[++_spos] = 41;
            }

            // transforms algorithm
            else if ("transform".equals(uri)) {
                _sc._transform = _a = getAlgorithm(atts, "partReference", uri);
                _parent[++_ppos] = "transform";
                _state[++_spos] = 41;
            } else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 62: // start certPathSettings
            // trust anchor
            if ("trustAnchorRef".equals(uri)) {
                // The anchor name is resolved against _nTAnc when the consumer binding config
                // closes.
                _tc._taname = WSSUtils.trim(atts.getValue("ref"));
                _parent[++_ppos] = "trustAnchorRef";
                _state[++_spos] = 1;
            }

            // trust any certificate
            else if ("trustAnyCertificate".equals(uri)) {
                // The flag is set by the element's presence; no attribute is read.
                _tc._trustany = true;
                _parent[++_ppos] = "trustAnyCertificate";
                _state[++_spos] = 1;
            }

            else {
                unknownStartElement(uri, _parent, _ppos, _xml);
            }
            break;

        default:
            // A state that this pass never pushes fails with key 040 and the state number.
            throw new SAXException(WSSMessages.getString("040", new Integer(_state[_spos])));
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void _bndEndElement(String uri) throws SAXException {

        // The same pop-on-match rule as _extEndElement; states 2, 3 and 8 ignore mismatched ends
        // instead of reporting them.
        switch (_state[_spos]) {
        case 0: // end file
            unknownEndElement(uri, _parent, _ppos, _xml);
            break;

        case 1: // end unknown element
        case 5: // end portQnameBindings
        case 42: // end partreference
        case 61: // end partreference
        case 62: // end certPathSettings
            // These states need no finishing work, so closing them is a plain pop.
            if (_parent[_ppos].equals(uri)) {
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 2: // end wsclient bind
        case 3: // end serviceRefs
            if (_parent[_ppos].equals(uri)) {
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            }
            break;

        case 8: // end securityRequestGeneratorBindingConfig
            if (_parent[_ppos].equals(uri)) {
                // s counts the signature generators from _v2 and e the encryption generators from
                // _v3; both are merged into one ordered _ops array.
                int s = _v2.size();
                int e = _v3.size();

                // combined signature and encryption operations
                if (s + e > 0) {
                    // Example: signatures whose parts have _order 2 and 5 and one encryption with
                    // _order 3 give ops signature 2, encryption 3, signature 5.
                    Configuration[] ops = new Configuration[s + e];
                    PrivateGeneratorConfig.SignatureGeneratorConfImpl simpl = null;
                    PrivateGeneratorConfig.EncryptionGeneratorConfImpl eimpl = null;
                    // Each pass places one operation and advances si or ei, so the loop ends after
                    // exactly s + e steps.
                    for (int i = 0, si = 0, ei = 0; si < s || ei < e;) {
                        // A signature is loaded and its key references resolved only when the
                        // previous one has been placed, so each is checked once.
                        if (simpl == null && si < s) {
                            // make sure all the key locators used are defined
                            simpl = (PrivateGeneratorConfig.SignatureGeneratorConfImpl) _v2.elementAt(si);
                            String kiname = simpl._kiname;
                            if (kiname != null && kiname.length() > 0) {
                                // Missing names fail with key 044 and the attribute path, which
                                // points the user at the reference that did not resolve.
                                PrivateGeneratorConfig.KeyInfoGeneratorConfImpl kimpl = (PrivateGeneratorConfig.KeyInfoGeneratorConfImpl) _nKInfo
                                        .get(kiname);
                                if (kimpl == null) {
                                    String msg = WSSMessages.getString("044",
                                            new Object[] { kiname, "signingInfo/signingKeyInfo/@keyinfoRef" });
                                    throw new SAXException(msg);
                                }
                                String klname = kimpl._klname;
                                if (klname != null && klname.length() > 0) {
                                    // The locator name must match a keyLocator closed earlier in
                                    // this binding config, since _nKLoc is emptied when the config
                                    // ends.
                                    KeyLocator kl = (KeyLocator) _nKLoc.get(klname);
                                    if (kl == null) {
                                        String msg = WSSMessages.getString("044",
                                                new Object[] { klname, "keyInfo/keyLocatorMapping/@locatorRef" });
                                        throw new SAXException(msg);
                                    }
                                    kimpl._klocator = kl;
                                }

                                // make sure all token generator used are defined
                                String tgname = kimpl._tgname;
                                if (tgname != null && tgname.length() > 0) {
                                    PrivateGeneratorConfig.TokenGeneratorConfImpl timpl = (PrivateGeneratorConfig.TokenGeneratorConfImpl) _nToken
                                            .get(tgname);
                                    // The token generator found is marked for signing and attached
                                    // to the key info, so one generator may serve both signing and
                                    // encryption.
                                    if (timpl == null) {
                                        String msg = WSSMessages.getString("044",
                                                new Object[] { tgname, "keyInfo/tokenReference/@tokenRef" });
                                        throw new SAXException(msg);
                                    }

                                    // add signing requirement
                                    timpl._sign = true;

                                    // add token generator to key info
                                    kimpl._tgen = timpl;
                                }
                                // A signature without keyinfoRef keeps _kinfo as it was.
                                simpl._kinfo = kimpl;
                            }
                        }
                        // The encryption side is loaded and resolved the same way, but marks the
                        // token generator for encryption.
                        if (eimpl == null && ei < e) {
                            // make sure all key locators used are defined
                            eimpl = (PrivateGeneratorConfig.EncryptionGeneratorConfImpl) _v3.elementAt(ei);
                            String kiname = eimpl._kiname;
                            if (kiname != null && kiname.length() > 0) {
                                PrivateGeneratorConfig.KeyInfoGeneratorConfImpl kimpl = (PrivateGeneratorConfig.KeyInfoGeneratorConfImpl) _nKInfo
                                        .get(kiname);
                                if (kimpl == null) {
                                    String msg = WSSMessages.getString("044",
                                            new Object[] { kiname, "encryptionInfo/encryptionKeyInfo/@keyinfoRef" });
                                    throw new SAXException(msg);
                                }
                                String klname = kimpl._klname;
                                if (klname != null && klname.length() > 0) {
                                    KeyLocator kl = (KeyLocator) _nKLoc.get(klname);
                                    if (kl == null) {
                                        String msg = WSSMessages.getString("044",
                                                new Object[] { klname, "keyInfo/keyLocatorMapping/@locatorRef" });
                                        throw new SAXException(msg);
                                    }
                                    kimpl._klocator = kl;
                                }

                                // make sure all token generator used are defined
                                String tgname = kimpl._tgname;
                                if (tgname != null && tgname.length() > 0) {
                                    PrivateGeneratorConfig.TokenGeneratorConfImpl timpl = (PrivateGeneratorConfig.TokenGeneratorConfImpl) _nToken
                                            .get(tgname);
                                    if (timpl == null) {
                                        String msg = WSSMessages.getString("044",
                                                new Object[] { tgname, "keyInfo/tokenReference/@tokenRef" });
                                        throw new SAXException(msg);
                                    }

                                    // add encryption requirement
                                    timpl._encrypt = true;

                                    // add token generator to key info
                                    kimpl._tgen = timpl;
                                }
                                eimpl._kinfo = kimpl;
                            }
                        }
                        // With no encryption left, the signature goes next. Encryption goes first
                        // only when no signature is left or both have references and the
                        // signature's _order is greater, so equal orders or a missing reference
                        // favour the signature.
                        if (eimpl == null) { // add sign op
                            ops[i++] = simpl;
                            simpl = null;
                            si++;
                        } else if (simpl == null || (simpl._reference != null && eimpl._reference != null
                                && simpl._reference._order > eimpl._reference._order)) { // add encryption op
                            ops[i++] = eimpl;
                            eimpl = null;
                            ei++;
                        } else { // add signature op
                            ops[i++] = simpl;
                            simpl = null;
                            si++;
                        }
                    }
                    // _ops is only assigned when at least one operation exists.
                    _gconfig._ops = ops;
                    _v2.removeAllElements();
                    _v3.removeAllElements();
                }

                // retrieved token lookup
                s = _v4.size();
                // Token generators closed in this config, including those taken over by
                // partReference, become _tgens in document order.
                if (s > 0) {
                    PrivateGeneratorConfig.TokenGeneratorConfImpl[] tgens = new PrivateGeneratorConfig.TokenGeneratorConfImpl[s];
                    for (int i = 0; i < s; i++)
                        tgens[i] = (PrivateGeneratorConfig.TokenGeneratorConfImpl) _v4.elementAt(i);
                    _gconfig._tgens = tgens;
                    _v4.removeAllElements();
                }

                // clean up after binding config
                _nKInfo.clear();
                // Both key info and key locator names are emptied after the generator binding
                // resolves, so a later binding config cannot resolve names defined here.
                _nKLoc.clear();

                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            }
            break;

        case 9: // end securityResponseConsumerBindingConfig
            if (_parent[_ppos].equals(uri)) {
                // Consumer signatures keep document order with no merge; their key info, locators
                // and token consumers are resolved as on the generator side.
                int s = _v2.size();
                if (s > 0) {
                    PrivateConsumerConfig.SignatureConsumerConfImpl[] scons = new PrivateConsumerConfig.SignatureConsumerConfImpl[s];
                    for (int i = 0; i < s; i++) {
                        // make sure all keylocator used are defined
                        scons[i] = (PrivateConsumerConfig.SignatureConsumerConfImpl) _v2.elementAt(i);
                        String kiname = scons[i]._kiname;
                        if (kiname != null && kiname.length() > 0) {
                            PrivateConsumerConfig.KeyInfoConsumerConfImpl kimpl = (PrivateConsumerConfig.KeyInfoConsumerConfImpl) _nKInfo
                                    .get(kiname);
                            if (kimpl == null) {
                                String msg = WSSMessages.getString("044",
                                        new Object[] { kiname, "signingInfo/signingKeyInfo/@keyinfoRef" });
                                throw new SAXException(msg);
                            }
                            String klname = kimpl._klname;
                            if (klname != null && klname.length() > 0) {
                                KeyLocator kl = (KeyLocator) _nKLoc.get(klname);
                                if (kl == null) {
                                    String msg = WSSMessages.getString("044",
                                            new Object[] { klname, "keyInfo/keyLocatorMapping/@locatorRef" });
                                    throw new SAXException(msg);
                                }
                                kimpl._klocator = kl;
                            }

                            // make sure all token consumers used are defined
                            String tcname = kimpl._tcname;
                            if (tcname != null && tcname.length() > 0) {
                                PrivateConsumerConfig.TokenConsumerConfImpl timpl = (PrivateConsumerConfig.TokenConsumerConfImpl) _nRToken
                                        .get(tcname);
                                // An unknown token consumer name fails with key 044; a found one
                                // is marked for verifying and attached to the key info.
                                if (timpl == null) {
                                    String msg = WSSMessages.getString("044",
                                            new Object[] { tcname, "keyInfo/tokenReference/@tokenRef" });
                                    throw new SAXException(msg);
                                }

                                // add verifying requirement
                                timpl._verify = true;

                                // add token consumer to key info
                                kimpl._tcon = timpl;
                            }
                            // A signature consumer without keyinfoRef keeps _kinfo as it was.
                            scons[i]._kinfo = kimpl;
                        }
                    }
                    _cconfig._scons = scons;
                    _v2.removeAllElements();
                }
                // Encryption consumers are resolved the same way, with tokens marked for
                // decrypting.
                s = _v3.size();
                if (s > 0) {
                    PrivateConsumerConfig.EncryptionConsumerConfImpl[] econs = new PrivateConsumerConfig.EncryptionConsumerConfImpl[s];
                    for (int i = 0; i < s; i++) {
                        // make sure all keylocators used are defined
                        econs[i] = (PrivateConsumerConfig.EncryptionConsumerConfImpl) _v3.elementAt(i);
                        String kiname = econs[i]._kiname;
                        if (kiname != null && kiname.length() > 0) {
                            PrivateConsumerConfig.KeyInfoConsumerConfImpl kimpl = (PrivateConsumerConfig.KeyInfoConsumerConfImpl) _nKInfo
                                    .get(kiname);
                            if (kimpl == null) {
                                String msg = WSSMessages.getString("044",
                                        new Object[] { kiname, "encryptionInfo/encryptionKeyInfo/@keyinfoRef" });
                                throw new SAXException(msg);
                            }
                            String klname = kimpl._klname;
                            if (klname != null && klname.length() > 0) {
                                KeyLocator kl = (KeyLocator) _nKLoc.get(klname);
                                if (kl == null) {
                                    String msg = WSSMessages.getString("044",
                                            new Object[] { klname, "keyInfo/keyLocatorMapping/@locatorRef" });
                                    throw new SAXException(msg);
                                }
                                kimpl._klocator = kl;
                            }

                            // make sure all token consumers used are defined
                            String tcname = kimpl._tcname;
                            if (tcname != null && tcname.length() > 0) {
                                PrivateConsumerConfig.TokenConsumerConfImpl timpl = (PrivateConsumerConfig.TokenConsumerConfImpl) _nRToken
                                        .get(tcname);
                                if (timpl == null) {
                                    String msg = WSSMessages.getString("044",
                                            new Object[] { tcname, "keyInfo/tokenReference/@tokenRef" });
                                    throw new SAXException(msg);
                                }

                                // add decrypting requirement
                                timpl._decrypt = true;

                                // add token consumer to key info
                                kimpl._tcon = timpl;
                            }
                            econs[i]._kinfo = kimpl;
                        }
                    }
                    _cconfig._econs = econs;
                    _v3.removeAllElements();
                }
                // Token consumers that name a trust anchor get the KeyStoreSupport registered
                // under that name; an unknown name fails with key 044.
                s = _v4.size();
                if (s > 0) {
                    PrivateConsumerConfig.TokenConsumerConfImpl[] tcons = new PrivateConsumerConfig.TokenConsumerConfImpl[s];
                    for (int i = 0; i < s; i++) {
                        // make sure all trust anchors used are defined
                        tcons[i] = (PrivateConsumerConfig.TokenConsumerConfImpl) _v4.elementAt(i);
                        String taname = tcons[i]._taname;
                        if (taname != null && taname.length() > 0) {
                            KeyStoreSupport kiss = (KeyStoreSupport) _nTAnc.get(taname);
                            if (kiss == null) {
                                String msg = WSSMessages.getString("044",
                                        new Object[] { taname, "certPathSettings/trustAnchorRef/@ref" });
                                throw new SAXException(msg);
                            }
                            // An anchor without a keyStore child was never registered, so
                            // referring to it fails here.
                            tcons[i]._tanchor = kiss;
                        }
                    }
                    _cconfig._tcons = tcons;
                    _v4.removeAllElements();
                }

                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 31: // end signingInfo
            if (_parent[_ppos].equals(uri)) {
                // The finished signature generator is queued for the ordering merge at the end of
                // the generator binding.
                _v2.addElement(_sg);
                _sg = null;
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 32: // end encryptionInfo
            if (_parent[_ppos].equals(uri)) {
                // The finished encryption generator is queued for the same merge.
                _v3.addElement(_eg);
                _eg = null;
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 33: // end keyInfo
            if (_parent[_ppos].equals(uri)) {
                // The key info becomes available by name until the enclosing binding config
                // closes.
                _nKInfo.put(_kig._name, _kig);
                _kig = null;
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 34: // end keyLocator
        case 54: // end keyLocator
            if (_parent[_ppos].equals(uri)) {
                PrivateCommonConfig.KeyInformationConfImpl[] kilist = null;
                int i = _v1.size();
                if (i > 0) {
                    kilist = new PrivateCommonConfig.KeyInformationConfImpl[i];
                    for (i = 0; i < kilist.length; i++)
                        kilist[i] = (PrivateCommonConfig.KeyInformationConfImpl) _v1.elementAt(i);
                    _v1.removeAllElements();
                }
                // kilist stays null when no keys were given. State 34 is still on top here because
                // the pop comes last, which selects the generator factory's constants over the
                // consumer's; loadKeyLoc then builds the locator, registered under _kl._name.
                _kl._kilist = kilist;
                // define constants
                WSSConstants c = (_state[_spos] == 34) ? _gconfig._factory.getConstants() : _cconfig._factory
                        .getConstants();
                // create a new KeyLocator
                KeyLocator kloc = loadKeyLoc(_kl, c);
                // add key locator to name lookup list
                _nKLoc.put(_kl._name, kloc);
                _kl = null;

                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 35: // end tokenGenerator
            if (_parent[_ppos].equals(uri)) {
                // Registering under the same name as a securityToken from the extension pass
                // replaces that entry, so tokenReference then resolves to this generator.
                _v4.addElement(_tg);
                _nToken.put(_tg._name, _tg);
                _tg = null;
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 41: // end algorithm
            if (_parent[_ppos].equals(uri)) {
                // Clearing _a keeps properties from reaching a closed algorithm.
                _a = null;
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 43: // end callbackHandler
            if (_parent[_ppos].equals(uri)) {
                // Only when a key store was given are the collected keys used to build a
                // KeyStoreSupport for the callback handler.
                if (_ks != null) {
                    PrivateCommonConfig.KeyInformationConfImpl[] kis = null;
                    int s = _v1.size();
                    if (s > 0) {
                        kis = new PrivateCommonConfig.KeyInformationConfImpl[s];
                        for (int i = 0; i < s; i++)
                            kis[i] = (PrivateCommonConfig.KeyInformationConfImpl) _v1.elementAt(i);
                        _v1.removeAllElements();
                    }

                    // The constants come from the generator factory, since state 43 only opens
                    // under a tokenGenerator.
                    KeyStoreSupport kiss = KeyStoreSupport.newInstance();
                    kiss.init(_gconfig._factory.getConstants(), _ks, kis, false, -1L);
                    // define as handler
                    _tg._cbhandler._kstore = kiss;
                    _ks = null;
                }
                // _v1 is emptied even without a key store, so key elements without a keyStore are
                // dropped.
                _v1.removeAllElements();
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 51: // end signingInfo
            if (_parent[_ppos].equals(uri)) {
                // The consumer signature joins _v2 for the consumer binding close.
                _v2.addElement(_sc);
                _sc = null;
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 52: // end encryptionInfo
            if (_parent[_ppos].equals(uri)) {
                // The consumer encryption joins _v3 for the consumer binding close.
                _v3.addElement(_ec);
                _ec = null;
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 53: // end keyInfo
            if (_parent[_ppos].equals(uri)) {
                // Consumer key info is registered by name for the consumer binding close.
                _nKInfo.put(_kic._name, _kic);
                _kic = null;
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 55: // end tokenConsumer
            if (_parent[_ppos].equals(uri)) {
                // The token consumer joins _v4 and replaces any required token of the same name in
                // _nRToken.
                _v4.addElement(_tc);
                _nRToken.put(_tc._name, _tc);
                _tc = null;
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        case 56: // end trustAnchor
            if (_parent[_ppos].equals(uri)) {
                // A trust anchor is registered only if a keyStore child set _ks; it carries no key
                // information list.
                if (_ks != null) {
                    // no key information
                    KeyStoreSupport kiss = KeyStoreSupport.newInstance();
                    kiss.init(_cconfig._factory.getConstants(), _ks, null, false, -1L);
                    _nTAnc.put(_nameTA, kiss);
                    _ks = null;
                }
                _parent[_ppos--] = null;
                _state[_spos--] = 0;
            } else {
                unknownEndElement(uri, _parent, _ppos, _xml);
            }
            break;

        default:
            // A state that this pass never pushes fails with key 040 and the state number.
            throw new SAXException(WSSMessages.getString("040", new Integer(_state[_spos])));
        }

    }
}
