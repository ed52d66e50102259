package br.com.evmebex.procuradosmg;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the splash layout while the service connection test runs, then moves on to the list.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Test address, separate from Util.urlWS; a setting may point it elsewhere.
        new LongOperation().execute(System.getProperty("procuradosmg.urlTesteConexao", "http://www.site.example/ws-appmg/restful-pushcamara/usuario/testaConexaoBanco"));

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, 2000);
    }


    private class LongOperation extends AsyncTask<String, String, String> {
        private String ret;
        private String Error = null;

        @Override
        protected void onPreExecute() {
        }

        /* testa a conexão com o serviço web */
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
                while ((linha = entrada.readLine()) != null) {
                    sb.append(linha);
                }
                ret = sb.toString();

                try {

                    new JSONObject(ret);

                } catch (JSONException e) {
                    // resposta não é um JSON válido
                    return "ERRO_COMUNICACAO";
                }

                return ret;
            } catch (Exception e) {
                return "ERRO_AUTENTICACAO";
            }
            // fecha o leitor; qualquer falha ao fechar (inclusive se não foi aberto) resulta em erro
            finally {
                try {
                    entrada.close();
                } catch (Exception ee) {
                    return "ERRO_AUTENTICACAO";
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Opens the list whatever the result, so a failed test never blocks the app. finish
            // removes the splash from the back stack.
            Intent i = new Intent(SplashActivity.this, ListaActivity.class); // Abre tela inicial
            startActivity(i);
            finish();
        }

        protected void onCancelled() {
        }

    }
}
