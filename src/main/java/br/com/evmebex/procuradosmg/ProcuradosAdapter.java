/*
 * Binds each Procurado from a list shared with its creator to a row: text fields, a Base64-decoded
 * photo, and two buttons. Share sends the row's displayed name and detail as plain text through
 * ACTION_SEND. The location button stores the row's code under "codigo" in the "PrefProcuradosMG"
 * preferences and then opens LocalProvavelActivity. The Context for that comes from an adapter
 * field written by each view holder as it is built. exibeMensagem shows a one-button notice
 * dialog.
 */
package br.com.evmebex.procuradosmg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcuradosAdapter extends RecyclerView.Adapter<ProcuradosAdapter.MyViewHolder> {

    /**
     * The caller's list object itself, so changes the caller makes appear here once it calls a
     * notify method.
     */
    private List<Procurado> procuradosList;
    /**
     * Null until the first MyViewHolder is built; each holder overwrites it with its row view's
     * context, and the location listener uses the latest value.
     */
    private Context context = null;
    private boolean isLoadingAdded = false;
    private AlertDialog alerta;
    private final int LOADING = 1;
    private final int ITEM = 2;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView codigo, nome, idade, delito, detalhe;
        public ImageView foto;
        public ImageButton compartilhar;
        public ImageButton localizacaoProvavel;

        public MyViewHolder(View view) {
            super(view);
            // Writes the adapter-wide field, not a holder field.
            context = itemView.getContext();
            codigo = view.findViewById(R.id.codigo);
            foto = view.findViewById(R.id.foto);
            nome = view.findViewById(R.id.nome);
            idade = view.findViewById(R.id.idade);
            detalhe = view.findViewById(R.id.detalhe);
            compartilhar = view.findViewById(R.id.compartilhar);
            localizacaoProvavel = view.findViewById(R.id.localizacaoProvavel);
        }
    }

    public ProcuradosAdapter(List<Procurado> procuradosList) {
        this.procuradosList = procuradosList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only to resolve layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.procurados_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // position runs from 0 to getItemCount() - 1.
        final Procurado procurado = procuradosList.get(position);
        holder.codigo.setText(procurado.getId());
        holder.nome.setText(procurado.getNome());
        // E.g. an idade of "35" displays as "Idade: 35".
        holder.idade.setText("Idade: " + procurado.getIdade());
        holder.detalhe.setText(procurado.getDetalhe());

        // foto must be Base64 text, otherwise Base64.decode throws IllegalArgumentException;
        // decodeByteArray returns null when the bytes are not a decodable image.
        byte[] decodedBytes = Base64.decode(procurado.getFoto(), Base64.DEFAULT);
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        holder.foto.setImageBitmap(decodedBitmap);

        holder.foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Reads the holder's views at click time, so it shares what that row shows now, even after
        // the holder was rebound to another item.
        holder.compartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Procurado: " + holder.nome.getText() + "\n\n"
                        + holder.detalhe.getText() + "\n\n"
                        + "Link compartilhado pelo aplicativo Procurados MG");
                sendIntent.setType("text/plain");
                view.getContext().startActivity(sendIntent);
            }
        });

        holder.localizacaoProvavel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences pref;
                SharedPreferences.Editor editor;

                pref = context.getSharedPreferences("PrefProcuradosMG", Context.MODE_PRIVATE);
                editor = pref.edit();

                editor.putString("codigo", holder.codigo.getText().toString());
                // commit writes synchronously, so "codigo" is stored before the next activity
                // starts.
                editor.commit();

                Intent i = new Intent(context, LocalProvavelActivity.class);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Follows the shared list's size, so callers must notify after changing that list.
        return procuradosList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size - 1.
     */
    public Procurado getItem(int position) {
        return procuradosList.get(position);
    }

    public void exibeMensagem(String mensagem, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Aviso");
        builder.setMessage(mensagem);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the alerta field, which is assigned before show below.
                alerta.dismiss();
            }
        });
        alerta = builder.create();
        alerta.show();
    }

    /**
     * Reads a URL like ListaActivity's task, but decodes the stream as UTF-8.
     */
    private class LongOperation extends AsyncTask<String, String, String> {
        private String ret;
        private String Error = null;

        @Override
        protected void onPreExecute() {
        }

        /* recolhe do serviço web o conteúdo json */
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
                entrada = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf8"));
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
                // Here every failure maps to ERRO_COMUNICACAO, including a failed close below.
                return "ERRO_COMUNICACAO";
            }
            // fecha o leitor; qualquer falha ao fechar (inclusive se não foi aberto) resulta em erro
            finally {
                try {
                    entrada.close();
                } catch (Exception ee) {
                    return "ERRO_COMUNICACAO";
                }
            }
        }

        protected void onPostExecute(String result) {
        }

        protected void onCancelled() {
        }

    }
}
