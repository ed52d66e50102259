/*
 * Drives the app's screens under Robolectric and compares what they show with
 * stubs/ws/procurados.tsv, the same file the server process serves. Before the first test the
 * server is started as its own JVM, unless an address is already given. The address it prints
 * becomes procuradosmg.urlWS, and after the last test the process is killed. Each test queues its
 * AsyncTasks on a fresh paused executor, so nothing runs until esperaTarefas drains that executor
 * and then the main looper. The helpers open ListaActivity, lay out its RecyclerView and fetch a
 * row's view holder by position. Columns used from dados(): 0 code, 1 name, 2 age, 4 detail, 6
 * probable location.
 */
package br.com.evmebex.procuradosmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the app does, screen by screen, under Robolectric, against the web service stand-in
 * (stubs/ws) on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcuradosMGTest {
    /**
     * A relative path, so the tests must run from the directory that holds stubs/ws.
     */
    private static final Path DADOS = Paths.get("stubs/ws/procurados.tsv");
    /**
     * Shared by all tests; semServicoAListaFicaVaziaESemProgresso kills it and replaces it with a
     * new process.
     */
    private static Process servico;
    private PausedExecutorService tarefas;

    /** Starts the stand-in on a free port, unless procuradosmg.urlWS already names a running one. */
    @BeforeClass
    public static void iniciaServico() throws IOException {
        if (System.getProperty("procuradosmg.urlWS") == null) {
            inicia("0");
        }
        // The connection-test address is pointed at the same server as the data calls.
        System.setProperty("procuradosmg.urlTesteConexao", System.getProperty("procuradosmg.urlWS"));
    }

    private static void inicia(String porta) throws IOException {
        // Runs the server's source file with the same java as the test JVM. Port "0" lets the
        // system choose a free port.
        servico = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ws/ProcuradosWS.java", porta, DADOS.toString())
                .redirectErrorStream(true).start();
        // readLine blocks until the server prints its address, which it does only after start(),
        // so the property is set once connections are accepted.
        System.setProperty("procuradosmg.urlWS", new BufferedReader(new InputStreamReader(servico.getInputStream())).readLine());
    }

    @AfterClass
    public static void paraServico() {
        if (servico != null) {
            servico.destroy();
        }
    }

    @Before
    public void usaExecutorPausado() {
        // A new executor per test keeps tasks queued by one test from running in the next;
        // overrideExecutor makes AsyncTask.execute queue here.
        tarefas = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tarefas);
    }

    /** Runs the AsyncTasks started so far, then what they post to the main thread. */
    private void esperaTarefas() {
        // The order matters: runAll runs doInBackground, which posts onPostExecute to the main
        // looper, and idle then runs it. Idling first would leave the results unapplied.
        tarefas.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String[]> dados() throws IOException {
        List<String[]> dados = new ArrayList<>();
        for (String linha : Files.readAllLines(DADOS, StandardCharsets.UTF_8)) {
            dados.add(linha.split("\t"));
        }
        return dados;
    }

    private ListaActivity abreLista(Intent intent) {
        // setup() takes the activity through create, start and resume, which queues the list's
        // load; esperaTarefas then runs it.
        ListaActivity activity = Robolectric.buildActivity(ListaActivity.class, intent).setup().get();
        esperaTarefas();
        return activity;
    }

    /** The list, measured and laid out so that it has its rows. */
    private static RecyclerView lista(Activity activity) {
        RecyclerView lista = activity.findViewById(R.id.recycler_view);
        // Without an exact measure and layout the RecyclerView binds no rows. Only rows that fit
        // in 1920 px get a holder, so positions beyond them give null.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 1920);
        return lista;
    }

    private static ProcuradosAdapter.MyViewHolder linha(RecyclerView lista, int posicao) {
        return (ProcuradosAdapter.MyViewHolder) lista.findViewHolderForAdapterPosition(posicao);
    }

    @Test
    public void launcherAbreSplashQueAbreALista() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity is taken from the manifest's launch intent rather than named, so
        // the test follows whichever activity the manifest marks as launcher.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        esperaTarefas();

        Intent proxima = shadowOf(splash).getNextStartedActivity();
        assertEquals(ListaActivity.class.getName(), proxima.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The list is opened with the very intent the splash started, extras included.
        RecyclerView lista = lista(abreLista(proxima));
        List<String[]> dados = dados();
        for (int i = 0; i < dados.size(); i++) {
            assertEquals(dados.get(i)[1], linha(lista, i).nome.getText().toString());
            System.out.println("Lista: " + dados.get(i)[1]);
        }
    }

    @Test
    public void listaMostraOsProcuradosDoServico() throws IOException {
        ListaActivity activity = abreLista(null);
        RecyclerView lista = lista(activity);
        List<String[]> dados = dados();
        assertEquals(dados.size(), lista.getAdapter().getItemCount());
        for (int i = 0; i < dados.size(); i++) {
            ProcuradosAdapter.MyViewHolder linha = linha(lista, i);
            assertEquals(dados.get(i)[0], linha.codigo.getText().toString());
            assertEquals(dados.get(i)[1], linha.nome.getText().toString());
            assertEquals("Idade: " + dados.get(i)[2], linha.idade.getText().toString());
            assertEquals(dados.get(i)[4], linha.detalhe.getText().toString());
            // Each photo is decoded into a bitmap, whose width must match that of every image in
            // the data file.
            assertEquals(8, ((BitmapDrawable) linha.foto.getDrawable()).getBitmap().getWidth());
        }
        // The progress bar must be hidden once the load's result has been applied.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void compartilharEnviaNomeEDetalheDaLinha() throws IOException {
        ListaActivity activity = abreLista(null);
        linha(lista(activity), 1).compartilhar.performClick();

        Intent envio = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("text/plain", envio.getType());
        String texto = envio.getStringExtra(Intent.EXTRA_TEXT);
        String[] procurado = dados().get(1);
        assertTrue(texto, texto.contains(procurado[1]) && texto.contains(procurado[4]));
    }

    @Test
    public void localProvavelSalvaOCodigoEMostraOLocalDoServico() throws IOException {
        ListaActivity activity = abreLista(null);
        String[] procurado = dados().get(2);
        linha(lista(activity), 2).localizacaoProvavel.performClick();
        // The code is checked right after the click, before the next activity is built, so the
        // list must save it itself.
        assertEquals(procurado[0], activity.getSharedPreferences("PrefProcuradosMG", Context.MODE_PRIVATE).getString("codigo", null));

        Intent proxima = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalProvavelActivity.class.getName(), proxima.getComponent().getClassName());
        // The location screen is built from the intent the list started; its fetch runs in the
        // esperaTarefas that follows.
        TextView local = Robolectric.buildActivity(LocalProvavelActivity.class, proxima).setup().get().findViewById(R.id.localProvavel);
        esperaTarefas();
        assertEquals(procurado[6], local.getText().toString());
    }

    @Test
    public void ligarChama181SoComPermissao() {
        ListaActivity activity = abreLista(null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Ligar 181", toolbar.getMenu().findItem(R.id.ligar).getTitle().toString());

        // Robolectric grants no runtime permission until asked, so without CALL_PHONE the item
        // reports false and starts no call.
        assertFalse(toolbar.getMenu().performIdentifierAction(R.id.ligar, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.ligar, 0));
        Intent chamada = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, chamada.getAction());
        assertEquals("tel:181", chamada.getDataString());
    }

    @Test
    public void listaPedeAnuncioAoAdView() {
        FrameLayout adView = abreLista(null).findViewById(R.id.adView);
        assertEquals("Anúncio", ((TextView) adView.getChildAt(0)).getText().toString());
    }

    @Test
    public void exibeMensagemMostraAvisoQueOkFecha() {
        ListaActivity activity = abreLista(null);
        ((ProcuradosAdapter) lista(activity).getAdapter()).exibeMensagem("Mensagem de teste", activity);

        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aviso", shadowOf(aviso).getTitle().toString());
        assertEquals("Mensagem de teste", shadowOf(aviso).getMessage().toString());
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's dismiss goes through the main looper, so the dialog still shows until the
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(aviso.isShowing());
    }

    @Test
    public void semServicoAListaFicaVaziaESemProgresso() throws Exception {
        servico.destroy();
        // waitFor makes sure the port is closed before the list tries to reach it.
        servico.waitFor();
        try {
            ListaActivity activity = abreLista(null);
            assertEquals(0, lista(activity).getAdapter().getItemCount());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
        } finally {
            // The server restarts on the same port read back from the property, so the address
            // stays valid for later tests. The finally block does this even when an assertion
            // fails.
            inicia(String.valueOf(URI.create(System.getProperty("procuradosmg.urlWS")).getPort()));
        }
    }

    @Test
    public void novoResumeRecarregaSemDuplicar() throws IOException {
        ActivityController<ListaActivity> controle = Robolectric.buildActivity(ListaActivity.class).setup();
        esperaTarefas();
        // Pausing and resuming loads again; the count must still equal the file's size, so the
        // second load must not append to the first.
        controle.pause().resume();
        esperaTarefas();
        assertEquals(dados().size(), lista(controle.get()).getAdapter().getItemCount());
    }

    @Test
    public void localProvavelDeCodigoDesconhecidoDizQueNaoHa() {
        // commit writes at once, so the code is in place before onCreate reads it. Here "999"
        // matches no id, so the server answers 404 with no body. getInputStream then throws, the
        // task returns ERRO_COMUNICACAO, and the JSON parse fails into local_indisponivel.
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefProcuradosMG", Context.MODE_PRIVATE).edit().putString("codigo", "999").commit();
        LocalProvavelActivity activity = Robolectric.buildActivity(LocalProvavelActivity.class).setup().get();
        esperaTarefas();
        assertEquals(activity.getString(R.string.local_indisponivel), ((TextView) activity.findViewById(R.id.localProvavel)).getText().toString());
    }
}
