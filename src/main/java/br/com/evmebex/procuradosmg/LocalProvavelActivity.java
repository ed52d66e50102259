/*
 * Reads the person's code saved under "codigo" in the PrefProcuradosMG preferences and builds the
 * localProvavel URL from it. The URL is fetched on an AsyncTask. onPostExecute then runs on the
 * main thread and puts the answer's "localProvavel" string into the TextView. The view has to be
 * found in onCreate before the task starts, because onPostExecute writes to it.
 */
package br.com.evmebex.procuradosmg;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the probable location of the person whose code the list saved under "codigo".
 */
public class LocalProvavelActivity extends AppCompatActivity {

    private TextView localProvavel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_provavel);
        localProvavel = findViewById(R.id.localProvavel);

        SharedPreferences pref = getSharedPreferences("PrefProcuradosMG", MODE_PRIVATE);
        // When no code is saved, the empty default makes the URL end in a slash with no code after
        // it.
        new LongOperation().execute(Util.urlWS + "/procuradosmg/localProvavel/" + pref.getString("codigo", ""));
    }

    private class LongOperation extends AsyncTask<String, String, String> {

        /* recolhe do serviço web o local provável, em UTF-8; qualquer falha resulta em ERRO_COMUNICACAO */
        @Override
        protected String doInBackground(String... params) {
            StringBuilder sb = new StringBuilder();
            String linha;
            try (BufferedReader entrada = new BufferedReader(new InputStreamReader(new URL(params[0]).openConnection().getInputStream(), "utf8"))) {
                // readLine drops the line breaks, so an answer sent over several lines reaches the
                // JSON parser as one line.
                while ((linha = entrada.readLine()) != null) {
                    sb.append(linha);
                }
                return sb.toString();
            } catch (Exception e) {
                return "ERRO_COMUNICACAO";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // ERRO_COMUNICACAO is no JSON, so it falls to the same message as an answer without the key.
            try {
                localProvavel.setText(new JSONObject(result).getString("localProvavel"));
            } catch (JSONException e) {
                localProvavel.setText(R.string.local_indisponivel);
            }
        }
    }
}
