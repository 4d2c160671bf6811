package unnamed;

import java.util.Properties;
import java.util.Vector;

/**
 * Maps handler indexes to handlers. One exportALinkRoNotes instance fills several slots and is
 * also the fallback for any index outside the array.
 */
public final class ExportHandlerRegistry {
   private final AbstractDbObjectStore[] handlers;
   private final AbstractDbObjectStore defaultHandler;
   public final co exporter;
   private final String version;

   public ExportHandlerRegistry(DatabaseConnection session, Properties properties, String statusText, String filename, int selectionStart, int selectionEnd, int messageID, int typesStart, dU mySqlFormatter, String from) {
      String layout;
      LanguageSettings state = new LanguageSettings(properties);
      boolean hasLayout = session.a("SELECT fXSL FROM tExportLayout WHERE fID=1");
      state.h = hasLayout;
      int length = statusText == null ? 0 : statusText.length();
      // The length checks make a null or short status text read as flag off instead of throwing.
      // The flags come from characters 7 and 6.
      state.e = length > 7 && statusText.charAt(7) == '1';
      state.g = length > 6 && statusText.charAt(6) == '1';
      Result miscData = session.d("SELECT fText FROM tGlobal WHERE fID=3 OR fID=6 OR fID=7 OR (fID>9 AND fID<20) ORDER BY fID");
      Vector miscRows = miscData.c();
      int size = miscRows == null ? 0 : miscRows.size();
      // Needs at least three rows. After remove(0) shifts the list, remove(1) takes the row that
      // was originally third, not the second.
      if(size > 2) {
         this.version = StringUtils.j(miscRows.remove(0));
         layout = StringUtils.j(miscRows.remove(1));
      } else {
         this.version = "";
         layout = "";
      }

      Result result = session.b("SELECT fCode,fID FROM tLanguage");
      Vector resultRows = result.c();
      int index = resultRows == null ? 0 : resultRows.size();

      for(int itr = 0; itr < index; ++itr) {
         Vector row = (Vector)resultRows.elementAt(itr);
         // Only the first language whose code matches the layout text is registered. With no
         // match, nothing is registered.
         if(layout.equals(row.elementAt(0))) {
            state.a(StringUtils.f(row.elementAt(1)), layout);
            break;
         }
      }

      state.a(result);
      state.b(miscData);
      // feature flags depending on the stored data version
      boolean nfx = "2.6.1".compareTo(this.version) <= 0;
      boolean exportDocDir = "2.6.2".compareTo(this.version) <= 0;
      er dbReader = new er(state);
      jj sc = new jj(state);
      fj dbWriter = new fj(state, dbReader, sc);
      aH rr = new aH(state);
      hE FlowDBWriter = new hE(state, dbReader, dbWriter, sc, rr);
      GlobalStore export = new GlobalStore(state, filename, null);
      da exportUnspecifiedObjects = new da(state);
      dD exportALinkRoNotes = new dD(state);
      this.exporter = new co(state, selectionStart, selectionEnd, 0, 0, this.version, export, sc, exportUnspecifiedObjects, nfx);
      gs exportHoStructElementsTypGrp = new gs(state);
      hR exportHoFolderSpcWdGrTyptxt = new hR(state);
      // Array position is the handler index used by getHandler, so reordering changes which
      // handler an index selects. Several handlers are also constructor arguments to others and
      // share their instances.
      this.handlers = new AbstractDbObjectStore[]{new kv(state, dbReader, sc), new iL(state), new as(state, FlowDBWriter, dbWriter), exportHoStructElementsTypGrp, new hj(state), new dC(state), new ff(state, sc, rr, exportDocDir), new jF(state), new nC(state), new ba(state), new cV(state, dbReader, sc), new ja(state), new kq(state, null), new aQ(state, sc, exportDocDir), new kY(state), new km(state), export, new ny(state), dbReader, new nw(state), new fM(state), new lb(state, sc), this.exporter, new le(state), new jG(state), new mD(state), new bL(state, selectionStart, selectionEnd, 0, 0, sc), new kP(state), new fJ(state), new bt(state), new p(state, sc), new aD(state), new cr(state), new M(state), new mm(state), new cd(state), new if_(state), exportALinkRoNotes, dbWriter, new g(state, dbReader), new hh(state), new ix(state), new ip(state), new il(state), new hN(state), new ea(state), new l(state), new aF(state, rr), exportALinkRoNotes, new hs(state), new mn(state, rr), exportALinkRoNotes, new eG(state), new lD(state), exportALinkRoNotes, new bQ(state, rr, from, nfx), rr, exportALinkRoNotes, exportALinkRoNotes, new mY(state), new C(state), new kz(state), new iM(state, sc), new iu(state), new iP(state), FlowDBWriter, new bm(state), new bf(state), exportHoFolderSpcWdGrTyptxt, new bw(state), new mj(state), new dL(state), new cj(state), exportALinkRoNotes, new lY(state), new kW(state), new gj(state), new jX(state), new dA(state), new aS(state, exportHoFolderSpcWdGrTyptxt, exportHoStructElementsTypGrp, exportDocDir), new lt(state), exportALinkRoNotes, exportALinkRoNotes, new d(state), new cY(state), new fV(state), new mX(state), new kc(state), exportUnspecifiedObjects, exportALinkRoNotes, new hy(state), new mE(state)};
      this.defaultHandler = exportALinkRoNotes;
   }

   public final AbstractDbObjectStore getHandler(int ndx) {
      // Negative or too-large indexes fall back to the default handler, so this never throws.
      return ndx > -1 && ndx < this.handlers.length?this.handlers[ndx]:this.defaultHandler;
   }
}
