/*
 * Shows a list of wanted people fetched as JSON from a web service. Each onResume starts a
 * background task that reads the whole response and checks that it parses as JSON. The task
 * returns either that text or an error marker string, and then fills procuradosList in place. The
 * adapter holds that same list, so notifyDataSetChanged redraws it. The menu item dials 181 only
 * when CALL_PHONE is already granted.
 */
package br.com.evmebex.procuradosmg;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaActivity extends AppCompatActivity {

    /**
     * Shared by reference with mAdapter, so it is cleared and refilled in place rather than
     * replaced; a new list object would not reach the adapter.
     */
    private List<Procurado> procuradosList = new ArrayList<>();
    private RecyclerView recyclerView;
    private ProcuradosAdapter mAdapter;
    ProgressBar progressBar;
    LinearLayoutManager linearLayoutManager;
    private AlertDialog alerta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        // Ads load only while Util.exibeAnuncio is true.
        if (Util.exibeAnuncio) {
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        setTitle("Procurados MG");

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mAdapter);
        // The adapter receives procuradosList itself, so rows change only when that list is
        // mutated and the adapter is notified.
        mAdapter = new ProcuradosAdapter(procuradosList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only the first, so returning from another screen fetches the
        // list again; the URL is Util.urlWS plus the list path.
        super.onResume();
        // Requisita a lista de procurados
        new LongOperation().execute(Util.urlWS + "/procuradosmg/listaProcurados");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts at true and only the call item can change it, so any other item id is also
        // reported as handled.
        boolean retorno = true;
        switch (item.getItemId()) {
            case R.id.ligar:
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:181"));
                // ACTION_CALL dials without user confirmation and needs CALL_PHONE; without it
                // nothing is dialed and false is returned.
                if (ActivityCompat.checkSelfPermission(ListaActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    retorno = false;
                } else {
                    startActivity(callIntent);
                }
                break;
        }
        return retorno;
    }

    /**
     * AsyncTask runs doInBackground on a worker thread and the pre and post steps on the UI
     * thread; the result is raw JSON text or one of the strings ERRO_COMUNICACAO or
     * ERRO_AUTENTICACAO.
     */
    private class LongOperation extends AsyncTask<String, String, String> {
        private String ret;
        private String Error = null;

        @Override
        protected void onPreExecute() {
            // Stored in the activity field so onPostExecute can hide the same view.
            progressBar = findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setEnabled(true);
            progressBar.setActivated(true);
        }

        /* recolhe do serviço web o conteúdo json com a lista de procurados */
        @Override
        protected String doInBackground(String... params) {
            BufferedReader entrada = null;
            StringBuilder sb = new StringBuilder();
            String linha = null;
            try {
                // Get URL content
                URL url = new URL(params[0]);
                URLConnection conn = url.openConnection();
                // open the stream and put it into BufferedReader
                entrada = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // readLine drops line terminators, so lines are joined with nothing between them;
                // for JSON this only removes whitespace, e.g. "{\"a\":" and "1}" become
                // "{\"a\":1}".
                while ((linha = entrada.readLine()) != null) {
                    sb.append(linha);
                }
                ret = sb.toString();

                try {

                    // Parsed only to validate; the object is discarded and preencheListaProcurados
                    // parses the text again.
                    new JSONObject(ret);

                } catch (JSONException e) {
                    // resposta não é um JSON válido
                    return "ERRO_COMUNICACAO";
                }

                return ret;
            } catch (Exception e) {
                // Any other failure, such as a malformed URL or a network or read error, maps to
                // ERRO_AUTENTICACAO.
                return "ERRO_AUTENTICACAO";
            }
            // fecha o leitor; qualquer falha ao fechar (inclusive se não foi aberto) resulta em erro
            finally {
                try {
                    // A return inside finally replaces the value returned by the try or catch
                    // above.
                    entrada.close();
                } catch (Exception ee) {
                    return "ERRO_AUTENTICACAO";
                }
            }
        }

        /**
         * Runs on the UI thread with whatever doInBackground returned, error markers included.
         */
        protected void onPostExecute(String result) {
            // NOTE: You can call UI Element here.
            preencheListaProcurados(result);
            // Hidden after the list is handled, whether parsing succeeded or not.
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setEnabled(false);
            progressBar.setActivated(false);
        }

        protected void onCancelled() {
        }

        private void preencheListaProcurados(String resultado) {
            // Cleared first so a repeated onResume does not duplicate rows. An error marker string
            // fails to parse, leaves the list empty and shows a notice.
            procuradosList.clear();

            try {
                // The text must be an object holding a "procurados" array; a missing key throws
                // JSONException just as a non-JSON marker does.
                JSONObject resultadoJSON = new JSONObject(resultado);
                JSONArray procurados = resultadoJSON.getJSONArray("procurados");
                // Each element needs all six keys; a missing one throws, ends the loop, and keeps
                // the rows already added, e.g. a bad third element leaves two rows plus the
                // notice.
                for (int i = 0; i < procurados.length(); i++) {
                    Procurado procurado = new Procurado(
                        procurados.getJSONObject(i).getString("id"),
                        procurados.getJSONObject(i).getString("nome"),
                        procurados.getJSONObject(i).getString("idade"),
                        procurados.getJSONObject(i).getString("delito"),
                        procurados.getJSONObject(i).getString("detalhe"),
                        procurados.getJSONObject(i).getString("foto")
                    );
                    procuradosList.add(procurado);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Shown for every parse failure, including both error marker strings.
                Toast.makeText(ListaActivity.this, R.string.lista_indisponivel, Toast.LENGTH_LONG).show();
            }

            // Reached on success and failure alike, so a cleared list is also redrawn.
            mAdapter.notifyDataSetChanged();
        }
    }
}
